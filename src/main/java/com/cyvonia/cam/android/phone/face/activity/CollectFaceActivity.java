/*
 * Shows one staff member's face photo, lets the user capture, upload, change or withdraw it, and
 * tracks its approval state. The flow starts in onCreate. It reads the intent extras and builds
 * the views, then asks the server about face authorization. Once that is settled, initData renders
 * the face. It uses the application cache when a staff id is given, the intent's face otherwise,
 * and a server status query when neither has data. Two CollectFace fields hold the state that
 * PhotoUtil callbacks, service broadcasts and HTTP handlers all update. cf is the current or
 * approved face, and applyFace is a pending replacement. Leaving the screen hands both back to the
 * caller.
 */
package com.cyvonia.cam.android.phone.face.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.asynctask.GetSetFaceAuthTask;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.face.photo.PhotoUtil;
import com.cyvonia.cam.android.phone.face.service.FaceDownloadService;
import com.cyvonia.cam.android.phone.face.service.FaceUploadService;
import com.cyvonia.cam.android.phone.face.task.ModifyMemberTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status codes seen on a CollectFace in this class are 0 approved, 2 awaiting approval, 3 not
 * collected, 4 compressing, 5 compression failed, 6 recognising, 7 recognition failed, 8 uploading
 * and 9 upload failed. Code 1 means rejected in initFace and CollectHandler, but not collected in
 * initFace4BatchPick.
 */
public class CollectFaceActivity extends BaseWatcherActivity {
    /**
     * Screen metrics from the application, read once in initView to size the title bar, buttons
     * and photo frame.
     */
    private LayoutProportion lp = null;
    /**
     * naviLayout is the title bar, backLayout the tappable back area, and photoGridViewLayout the
     * frame around the photo grid. The frame's background switches between the plus-sign drawable
     * (no photo) and a gray one (photo present or loading).
     */
    private RelativeLayout naviLayout = null, backLayout,
            photoGridViewLayout;
    private ImageView backIcon = null;
    private TextView backText = null, titleText = null,
            reasonText;
    /**
     * Grid that PhotoUtil draws the face picture into.
     */
    private NoScrollGrid photoGridView = null;
    /**
     * mButton is the single action button; its label and click listener are swapped to match the
     * current status. addMemberButton appears only for an approved face when project ids were
     * passed in.
     */
    private Button mButton,addMemberButton;
    /**
     * Full-screen overlay with a progress bar. It is shown while any request or service runs, and
     * it swallows taps so the screen underneath cannot be used meanwhile.
     */
    private RelativeLayout baffler;
    private TextView bafflerMsg;

    private TextView statusText;
    /**
     * Number of entries in the last server faceinfo array. CollectHandler uses it to pick records
     * and to decide on the automatic jump after a push.
     */
    private int faceSum = 0;
    /**
     * When non-empty, this screen works for one given staff member. Broadcasts for other staff are
     * ignored, the receiver stays registered while paused, data comes first from the application
     * cache, and a successful upload is shown as approved at once instead of awaiting approval.
     */
    private String staffid;
    /**
     * cf is the current face (approved, rejected or being collected); applyFace is a separate
     * pending replacement photo. Both are replaced wholesale by the handlers and receiver rather
     * than edited in place by callers.
     */
    private CollectFace cf = null, applyFace = null;
    /**
     * Caller mode from the "from" extra (default 0). With 1, leaving starts CAMActivity. With 0,
     * leaving returns a result. Any other value just finishes.
     */
    private int from;
    private PhotoUtil photoUtil = null;
    /**
     * Button labels and status texts. Compression and recognition start show UPLOAD_COMPRESS and
     * UPLOAD_RECOGNIZE, and a missing compressed file shows COMPRESS_FAIL.
     */
    private final String COLLECT = "采集人脸", RE_UPLOAD = "上传照片", UNDO = "撤销",
            CHANGE = "更换照片", RE_COLLECT = "重新采集", ADD_MEMBER = "添加项目成员", NO = "状态：未采集",
            WAIT = "状态：待审批", PASS = "状态：使用中", REJECT = "状态：已驳回",
            UPLOAD_COMPRESS = "状态：待识别", UPLOAD_RECOGNIZE = "状态：识别中",
            UPLOAD_WAIT = "状态：待上传", UPLOAD_PROGRESS = "状态：上传中",
            COMPRESS_FAIL = "状态：压缩失败", RECOGNIZE_FAIL = "状态：识别失败",
            UPLOAD_FAIL = "状态：上传失败";
    /**
     * ARGB text colours, plus the request code that ties ChangeFaceActivity's result back to
     * onActivityResult.
     */
    private final int BLACK = 0xFF444444, RED = 0xFFCF0000, REQUEST_JUMP = 1;

    /**
     * Intent extra key for hiding the pick-from-gallery source. It is read here and forwarded
     * unchanged to ChangeFaceActivity.
     */
    public static final String IS_HIDE_PICK_PHOTO = "isHidePickPhoto";
    public static final String TAG = "mface";

    /**
     * The extras are read before initView because initView uses backStr for the back label.
     * checkFaceLocAuth runs whatever the storage-permission answer is, so data loading never waits
     * on that dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so the system bar is set up before the base activity creates
        // its window content.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_collect);
        from = getIntent().getIntExtra("from", 0);
        cf = (CollectFace)getIntent().getSerializableExtra("cf");
        staffid = getIntent().getStringExtra("staffid");
        // Project ids list; it may be null, which disables the add-member button.
        projectIds = (ArrayList<String>)getIntent().getSerializableExtra("projectids");
        applyFace = (CollectFace) getIntent().getSerializableExtra("apply");
        isPush = getIntent().getBooleanExtra("ifFromPush", false);
        faceId = getIntent().getStringExtra("faceId");
        backStr = getIntent().getStringExtra("back");
        // Defaults to true when the extra is absent, so the gallery source is hidden unless the
        // caller asks otherwise.
        isHidePickPhoto = getIntent().getBooleanExtra(IS_HIDE_PICK_PHOTO,
            true);
        initView();
        listener();
        // Only asks when storage access is missing. Choosing No just closes the dialog, and the
        // screen keeps working, but downloaded face pictures may then fail to load.
        if (!Helper.hasStoragePermission4ExternalFiles(this)) {
            final CustomDialog mDialog = new CustomDialog(this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setTitle("提示");
            mDialog.setMessage("\n下载人脸图片需要读写文件，是否申请权限？\n");
            mDialog.setCancelable(false);
            mDialog.setPositiveButton(R.string.dialog_yes,
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        // Requests the two storage permissions from the permissions field. That
                        // field is initialised when the object is constructed, so it is ready by
                        // the time this click can happen.
                        Helper.getPermission(CollectFaceActivity.this,
                            permissions, new PermissionManager.PermissionsListener() {
                                
                                @Override
                                public void onPermissionDenied(
                                    @NonNull List<PermissionManager.NoPermission> deniedPermissions) {
                                    super.onPermissionDenied(deniedPermissions);
                                    // On denial, sends the user towards the system settings page
                                    // for the denied permissions.
                                    Helper.showGoSettingDlg(
                                        CollectFaceActivity.this,
                                        deniedPermissions);
                                }
                                
                                // Nothing to do on grant: data loading was already started by
                                // checkFaceLocAuth, and later downloads will simply succeed.
                                @Override
                                public void onPermissionGranted() {
                                    
                                }
                            });
                    }
                });
            mDialog.setNegativeButton(R.string.dialog_no,
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            mDialog.showDialog();
        }
        
        checkFaceLocAuth();
    }
    
    /**
     * Renders a face taken from the application cache (staff-id mode) without asking the server.
     * The status numbering differs from initFace: here 1 means not yet collected, and no rejected
     * state exists. The method also fills in a missing local path from the file id, and showPic
     * downloads the picture when no local copy exists.
     */
    private void initFace4BatchPick(CollectFace face) {
        if (photoGridViewLayout != null) {
            /** 设置边框背景，放置加号 */
            photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
        }
        if (mButton != null) {
            mButton.setVisibility(View.VISIBLE);
        }
        if (face != null) {
            // picFilePath returns "" when the file is not on disk. In that case showPic below
            // falls back to the download service.
            if (StringUtil.isEmpty(face.getFilePath())) {
                String fileId = face.getFileId();
                if (!StringUtil.isEmpty(fileId)) {
                    String fileName = PhotoTransfer.getCamSuffixPicName(fileId);
                    face.setFileName(fileName);
                    face.setFilePath(picFilePath(fileName));
                }
            }
            switch (face.getStatus()) {
                // Approved: the button leads to ChangeFaceActivity to replace the photo.
                case 0:// 审批通过,添加修改按钮
                    showPic(face.getFilePath());
                    setText(statusText, PASS);
                    setTextColor(statusText, BLACK);
                    if (mButton != null) {
                        setBtnText(CHANGE);
                        mButton.setOnClickListener(new JumpActivityListener());
                    }
                    // 添加组员时（带项目）可直接添加，同状态查询后的处理
                    if(projectIds != null && projectIds.size() > 0){
                        addMemberButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1://未采集,显示采集按钮
                    if (photoGridViewLayout != null) {
                        photoGridViewLayout.setBackgroundResource(R.drawable.tx);
                    }
                    if (photoUtil != null) {
                        photoUtil.removeface();
                    }
                    // 标记为首次采集
                    face.isFirstPick = true;
                    setText(statusText, NO);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 4://处理中,显示采集按钮
                    if (photoGridViewLayout != null) {
                        photoGridViewLayout.setBackgroundResource(R.drawable.tx);
                    }
                    if (photoUtil != null) {
                        photoUtil.removeface();
                    }
                    setText(statusText, NO);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                // Compression failed: the old picture is shown, the label goes back to not
                // collected, and capturing is allowed again.
                case 5://照片压缩失败，允许重新采集
                    proBarGone();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(face.getFilePath());
                    setText(statusText, NO);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                // Recognition still running: the overlay stays up, and FaceBroadcastReceiver or
                // whenRecogBack clears it.
                case 6://人脸识别中
                    proBarVisible();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(face.getFilePath());
                    setText(statusText, UPLOAD_RECOGNIZE);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 7://照片识别失败，允许重新采集
                    proBarGone();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(face.getFilePath());
                    setText(statusText, RECOGNIZE_FAIL);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                // Upload running: the overlay stays visible until the receiver gets a final upload
                // file status.
                case 8://上传中，进度条
                    proBarVisible();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(face.getFilePath());
                    setText(statusText, UPLOAD_PROGRESS);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                // Upload failed: the button re-sends the same cf to the upload service instead of
                // capturing a new photo. The text colour is left as it was.
                case 9://上传失败
                    proBarGone();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(face.getFilePath());
                    setText(statusText, UPLOAD_FAIL);
                    setBtnText(RE_UPLOAD);
                    if (mButton != null) {
                        mButton.setOnClickListener(new ReUploadListener());
                    }
                    break;
                // Other codes, such as 2 or 3, leave the gray frame and visible button but do not
                // change the labels or listener.
                default:
                    break;
            }
        } else {
            if (photoGridViewLayout != null) {
                photoGridViewLayout.setBackgroundResource(R.drawable.tx);
            }
            if (photoUtil != null) {
                photoUtil.removeface();
            }
            setText(statusText, NO);
            setTextColor(statusText, BLACK);
            setBtnText(COLLECT);
            if (mButton != null) {
                mButton.setOnClickListener(new CollectFaceListener());
            }
        }
    }
    
    /**
     * Renders cf passed in by the caller when no staff id is set. Most statuses render the local
     * state and also call postStatus, so CollectHandler overwrites the screen when the server
     * replies. Statuses 4, 6 and 8 skip the refresh, because a capture or upload is still in
     * progress and a server reply would replace cf.
     */
    private void initFace() {
        if (cf == null) {
            postStatus();
        } else {
            if (photoGridViewLayout != null) {
                /** 设置边框背景，放置加号 */
                photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
            }
            if (mButton != null) {
                mButton.setVisibility(View.VISIBLE);
            }
            switch (cf.getStatus()) {
                // The refresh is skipped while applyFace is recognising (6) or uploading (8).
                // CollectHandler rebuilds or clears applyFace from the reply, which would lose
                // that in-flight replacement.
                case 0:// 审批通过,添加修改按钮
                    if (applyFace == null
                        || (applyFace.getStatus() != 8
                            && applyFace.getStatus() != 6)) {
                        postStatus();
                    }
                    showPic(cf.getFilePath());
                    setText(statusText, PASS);
                    setTextColor(statusText, BLACK);
                    if (mButton != null) {
                        setBtnText(CHANGE);
                        mButton.setOnClickListener(new JumpActivityListener());
                    }
                    break;
                case 1:// 审批驳回,添加重新采集按钮
                    postStatus();
                    showPic(cf.getFilePath());
                    setText(statusText, REJECT);
                    
                    // The rejection reason line is shown only when the server gave a non-empty
                    // reason.
                    if (reasonText != null) {
                        if (!StringUtil.isEmpty(cf.getReason())) {
                            reasonText.setVisibility(View.VISIBLE);
                            setText(reasonText, "驳回原因：" + cf.getReason());
                        }
                        else {
                            reasonText.setVisibility(View.GONE);
                        }
                    }
                    setBtnText(RE_COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 2:// 审批中,添加撤销按钮
                    postStatus();
                    showPic(cf.getFilePath());
                    setText(statusText, WAIT);
                    setTextColor(statusText, BLACK);
                    setBtnText(UNDO);
                    if (mButton != null) {
                        mButton.setOnClickListener(new UndoListener());
                    }
                    break;
                case 3://未采集,显示采集按钮
                    postStatus();
                    if (photoGridViewLayout != null) {
                        photoGridViewLayout.setBackgroundResource(R.drawable.tx);
                    }
                    if (photoUtil != null) {
                        photoUtil.removeface();
                    }
                    setText(statusText, NO);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 4://处理中,显示采集按钮
                    if (photoGridViewLayout != null) {
                        photoGridViewLayout.setBackgroundResource(R.drawable.tx);
                    }
                    if (photoUtil != null) {
                        photoUtil.removeface();
                    }
                    setText(statusText, NO);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 5://照片压缩失败，允许重新采集
                    postStatus();
                    proBarGone();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(cf.getFilePath());
                    setText(statusText, NO);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 6://人脸识别中
                    proBarVisible();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(cf.getFilePath());
                    setText(statusText, UPLOAD_RECOGNIZE);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 7://照片识别失败，允许重新采集
                    postStatus();
                    proBarGone();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(cf.getFilePath());
                    setText(statusText, RECOGNIZE_FAIL);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 8://上传中，进度条
                    proBarVisible();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(cf.getFilePath());
                    setText(statusText, UPLOAD_PROGRESS);
                    setTextColor(statusText, BLACK);
                    setBtnText(COLLECT);
                    if (mButton != null) {
                        mButton.setOnClickListener(new CollectFaceListener());
                    }
                    break;
                case 9://上传失败，显示重新上传
                    postStatus();
                    proBarGone();
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    showPic(cf.getFilePath());
                    setText(statusText, UPLOAD_FAIL);
                    setBtnText(RE_UPLOAD);
                    if (mButton != null) {
                        mButton.setOnClickListener(new ReUploadListener());
                    }
                    break;
                // Unknown codes, including -1 from a missing state, are resolved by asking the
                // server.
                default://其他状态，发送照片状态请求
                    postStatus();
                    break;
            }
        }
    }

    /**
     * Registering before super.onResume means broadcasts are received as soon as the screen is
     * active. The same receiver instance is reused each time.
     */
    @Override
    protected void onResume() {
        registerBroadcastReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // In staff-id mode the receiver stays registered while paused, so upload and download
        // broadcasts keep updating cf in the background. Otherwise it is dropped here.
        if(StringUtil.isEmpty(staffid)){
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so failures here are swallowed.
                unRegisterBroadcastReceiver();
            } catch (Throwable e) {
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Final unregistration; the catch covers the case where onPause already removed the
            // receiver.
            unRegisterBroadcastReceiver();
        } catch (Throwable e) {
        }

        super.onDestroy();
    }

    /**
     * Only RESULT_OK results are handled. A cancelled picker or change screen leaves all state
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_JUMP:// 从更换照片界面返回
                    applyFace = null;
                    applyFace = new CollectFace();
                    // The change screen returns its pending replacement as "object". If that extra
                    // is missing, applyFace ends up null.
                    applyFace = (CollectFace) data.getSerializableExtra("object");
                    boolean shouldFinish = data.getBooleanExtra("should_finish", false);
                    // should_finish from the change screen closes this screen too, without going
                    // through whenBack, so no result intent is set here.
                    if (shouldFinish) {
                        finish();
                    }
                    break;
                // Request codes 3023 to 3025 come back to PhotoUtil through its handler, using the
                // request code as Message.what: 3023 with no payload, 3024 with the "urls" string
                // array, 3025 with a resolved file path.
                case 3023:
                    photoUtil.getNotifyChangePhoto().sendEmptyMessage(3023);
                    break;
                case 3024:
                    String[] url = data.getStringArrayExtra("urls");
                    Message m2 = new Message();
                    m2.what = 3024;
                    m2.obj = url;
                    photoUtil.getNotifyChangePhoto().sendMessage(m2);
                    break;
                case 3025:
                    // Resolves the returned content URI to a file path. When it cannot be
                    // resolved, the user is told that the file was not found on the storage card,
                    // and PhotoUtil gets nothing.
                    String path = Tools.getPath(this, data.getData());
                    if (!TextUtils.isEmpty(path)) {
                        Message m = new Message();
                        m.what = 3025;
                        m.obj = path;
                        photoUtil.getNotifyChangePhoto().sendMessage(m);
                    } else {
                        T.showShort(this, "未在存储卡中找到这个文件");
                    }
                    break;
            }
        }
    }

    /**
     * Binds the views and sizes them from the screen width. Example with layoutW 1080: buttons get
     * 864 wide and (int)(1080*0.8*0.15)=129 high. The photo frame gets (int)(1080*0.95)=1026 wide
     * and (int)(1026*1.1124)=1141 high.
     */
    private void initView() {
        lp = CAMApp.getInstance().getProportion();
        naviLayout = (RelativeLayout) findViewById(R.id.collect_title_layout);
        backIcon = (ImageView) findViewById(R.id.collect_back_icon);
        backText = (TextView) findViewById(R.id.collect_back_text);
        backLayout = (RelativeLayout) findViewById(R.id.collect_back_layout);
        titleText = (TextView) findViewById(R.id.collect_title);
        photoGridView = (NoScrollGrid) findViewById(R.id.collect_photo_grid);
        photoGridViewLayout = (RelativeLayout) findViewById(R.id.collect_photo_layout);
        statusText = (TextView) findViewById(R.id.collect_status);
        reasonText = (TextView) findViewById(R.id.collect_reject_reason);
        mButton = (Button) findViewById(R.id.collect_button);
        addMemberButton = (Button) findViewById(R.id.add_member_button);
        // The listener is attached now, but the button stays hidden until an approved state with
        // project ids is rendered.
        addMemberButton.setOnClickListener(new AddMemberListener());
        baffler = (RelativeLayout)findViewById(R.id.collect_baffle_plater_layout);
        // Helper.setProgressFor6 is given the progress bar inside the overlay.
        Helper.setProgressFor6((ProgressBar)findViewById(R.id.collect_progressbar));
        bafflerMsg = (TextView) findViewById(R.id.collect_progressbar_text);
        // Back label comes from the "back" extra; when it is empty the default return text is
        // used.
        if(!StringUtil.isEmpty(backStr)){
            backText.setText(backStr);
        }
        else{
            backText.setText("返回");
        }
        // PhotoUtil must exist before listener() runs, because listener() installs the upload
        // callback on it.
        photoUtil = new PhotoUtil(this, photoGridView);
        naviLayout.getLayoutParams().height = lp.titleH;

        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
        reasonText.getLayoutParams().width = (int)((lp.layoutW) * 0.8);
        int btnW = (int)((lp.layoutW) * 0.8);
        int btnH = (int)((lp.layoutW) * 0.8 * 0.15);
        mButton.getLayoutParams().width = btnW;
        mButton.getLayoutParams().height = btnH;
        addMemberButton.setText(ADD_MEMBER);
        Helper.setHeightAndWidth(addMemberButton, btnH, btnW);
        photoGridViewLayout.getLayoutParams().width = (int)((lp.layoutW) * 0.95);
        photoGridViewLayout.getLayoutParams().height = (int)((lp.layoutW) * 0.95 * 1.1124);
        // Both buttons start hidden. The init methods or CollectHandler reveal mButton once a
        // state is known, so the user cannot act on an unknown status.
        mButton.setVisibility(View.GONE);
        addMemberButton.setVisibility(View.GONE);

        backLayout.setOnClickListener(new BackListener());
    }

    /**
     * Wires the overlay and PhotoUtil's compression callbacks. A capture goes through
     * onListenCompressStart, which marks cf as compressing (4). It then reaches onListefilePath,
     * which either hands a new cf to the upload service as recognising (6) or records compression
     * failure (5) in the application cache.
     */
    private void listener() {
        // The empty click listener makes the overlay consume taps, so nothing underneath reacts
        // while it is shown.
        baffler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (photoUtil != null) {
            photoUtil.setUploadCallBack(new PhotoUtil.UploadCallBack() {

                @Override
                public void onListenCompressStart() {
                    if (photoGridViewLayout != null) {
                        /** 设置边框背景，放加载图片 */
                        photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                    }
                    if (reasonText != null) {
                        reasonText.setVisibility(View.GONE);
                    }
                    if (photoUtil != null) {
                        photoUtil.removeface();
                    }
                    // Status 4 set below also makes whenBack refuse to leave until compression
                    // ends.
                    setText(statusText, UPLOAD_COMPRESS);
                    proBarVisible();
                    // A fresh cf replaces the old one, so its faceId, file and reason are dropped
                    // and only isFirstPick is carried over. When cf is null it stays null.
                    if(cf != null){
                        boolean isFirstPick = cf.isFirstPick;
                        cf = null;
                        cf = new CollectFace();
                        cf.isFirstPick = isFirstPick;
                        cf.projectIds = projectIds;
                        cf.setStaffid(staffid);
                        cf.setStatus(4);
                    }
                }

                @Override
                public void onListefilePath(String filePath) {
                    // The overlay is hidden first and shown again only if the compressed file
                    // exists, so a failure leaves it hidden.
                    proBarGone();
                    if (!StringUtil.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            proBarVisible();
                            // isFirstPick is kept from the current cf when there is one, and is
                            // false when cf is null.
                            boolean isFirstPick = cf != null && cf.isFirstPick;
                            cf = new CollectFace();
                            cf.isFirstPick = isFirstPick;
                            cf.projectIds = projectIds;
                            cf.setStaffid(staffid);
                            cf.setFilePath(filePath);
                            // The file name is the part after the last '/'. For example,
                            // "/x/face/a1.jpg" gives "a1.jpg", and a path without '/' gives the
                            // whole string, since lastIndexOf returns -1.
                            String name = filePath.substring(
                                    filePath.lastIndexOf("/") + 1,
                                    filePath.length());
                            cf.setFileName(name);
                            cf.setFileSize(file.length());
                            // Each capture gets a new face id: the MD5 text of a random UUID.
                            cf.setFaceId(MD5.encode(UUID.randomUUID()
                                    .toString()));
                            BitmapFactory.decodeFile(filePath);
                            if (cf != null) {
                                cf.setStatus(6);
                            }
                            // The upload service receives cf as status 6. The UPLOAD_RECOGNIZE
                            // label is set and cf is cached by staff id, so initFace4BatchPick can
                            // restore it later.
                            goIntent(cf);
                            setText(statusText, UPLOAD_RECOGNIZE);
                            CAMApp.getInstance().putCollectFace(staffid, cf);
                        }
                        else {
                            // The compressed file is missing. The cf still in place (normally the
                            // status-4 one built at compress start) is marked 5 and cached.
                            setText(statusText, COMPRESS_FAIL);
                            if (cf != null) {
                                cf.projectIds = projectIds;
                                cf.setStaffid(staffid);
                                cf.setStatus(5);
                                // 将cf放入application中
                                CAMApp.getInstance().putCollectFace(staffid, cf);
                            }
                        }
                    }
                    else {
                        // An empty path is treated the same as a missing compressed file.
                        setText(statusText, COMPRESS_FAIL);
                        if (cf != null) {
                            cf.projectIds = projectIds;
                            cf.setStaffid(staffid);
                            cf.setStatus(5);
                            // 将cf放入application中
                            CAMApp.getInstance().putCollectFace(staffid, cf);
                        }
                    }
                }
            });
        }
    }

    /**
     * 交给FaceUploadService上传照片
     */
    private void goIntent(CollectFace object) {
        Intent intent = new Intent(this, FaceUploadService.class);
        intent.putExtra("object", object);
        startService(intent);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory and returns the bytes. b must not be
     * null.
     */
    public byte[] getImgByteArray(Bitmap b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * The on-screen back area follows the same rules as the hardware back key.
     */
    class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            whenBack();
        }
    }

    /**
     * 跳转更换照片界面
     */
    class JumpActivityListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            System.currentTimeMillis();
            jumpChangeFaceActivity();
        }
    }

    /**
     * Withdraws a photo that is awaiting approval. postUndo sends nothing when cf is null.
     */
    class UndoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            postUndo();
        }
    }
    /**
     * Re-sends the current cf to the upload service. It does nothing when cf is null.
     */
    class ReUploadListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startUploadService(cf);
        }
    }
    /**
     * Opens PhotoUtil's photo source dialog. The result arrives later through onActivityResult and
     * the compression callbacks.
     */
    class CollectFaceListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(photoUtil != null){
                photoUtil.showAvatarDialog(isHidePickPhoto);
            }
        }
    }
    
    /**
     * Single lazily created receiver shared by register and unregister, so both always act on the
     * same instance.
     */
    private FaceBroadcastReceiver broadcastReceiver = null;
    
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("serviceIntent");
        broadcastReceiver = getUploadFileReceiver();
        // Listens for the "serviceIntent" action. RECEIVER_NOT_EXPORTED stops other apps from
        // delivering to it.
        ContextCompat.registerReceiver(this, broadcastReceiver, filter,
            ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    
    /**
     * Does nothing before the first registration. A second call throws, which the lifecycle
     * callers catch.
     */
    private void unRegisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
    
    private FaceBroadcastReceiver getUploadFileReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new FaceBroadcastReceiver();
        }
        return broadcastReceiver;
    }
    
    /**
     * Turns service broadcasts into state and UI changes. The extras are "object" (the face),
     * "broadcastDirection" (1 upload, 2 download) and "recongnize" (a recognition result, -1 when
     * absent). Collect-type objects update cf, and others update applyFace.
     */
    private class FaceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CollectFace object = (CollectFace) intent.getSerializableExtra("object");
            int direction = intent.getIntExtra("broadcastDirection", -1);
            int recognize = intent.getIntExtra("recongnize", -1);
            if (object != null) {
                // A recognition result is handled alone, and the direction and file status are not
                // looked at.
                if(recognize != -1){
                    whenRecogBack(object.isCollect(), recognize);
                    return;
                }
                // In staff-id mode, broadcasts about another staff member are dropped. Otherwise
                // the broadcast object replaces cf.
                if (object.isCollect()) {// 采集
                    // An ignored broadcast for another staff member leaves cf as it was.
                    if(!StringUtil.isEmpty(staffid))
                    {
                        if(!staffid.equals(object.getStaffid()))
                        {
                            return;
                        }
                        else
                        {
                            cf = object;// 同步过来的数据
                        }
                    }
                    else
                    {
                        cf = object;// 同步过来的数据
                    }
                    switch (direction) {
                    case 1:// 上传照片
                        // Upload file status: 2 means still uploading (8), 3 or 5 means failed (9
                        // with a retry button), and 6 means done. A null or empty staffid is read
                        // as a self-service submission that waits for approval; with a staff id
                        // the photo is shown as approved at once.
                        switch (object.getFileStatus()) {
                        case 2:
                            // Only the status changes; the overlay stays until a final upload
                            // status arrives.
                            cf.setStatus(8);
                            break;
                        case 3:
                            proBarGone();
                            T.showLong(CollectFaceActivity.this, "照片上传失败");
                            setText(statusText, UPLOAD_FAIL);
                            setBtnText(RE_UPLOAD);
                            if (mButton != null) {
                                mButton.setOnClickListener(new ReUploadListener());
                            }
                            cf.setStatus(9);
                            break;
                        case 5:
                            proBarGone();
                            T.showLong(CollectFaceActivity.this, "照片上传失败");
                            setText(statusText, UPLOAD_FAIL);
                            setBtnText(RE_UPLOAD);
                            if (mButton != null) {
                                mButton.setOnClickListener(new ReUploadListener());
                            }
                            cf.setStatus(9);
                            break;
                        case 6:
                            proBarGone();
                            T.showLong(CollectFaceActivity.this, "照片上传成功");
                            if(!StringUtil.isEmpty(staffid)){
                                showPic(cf.getFilePath());
                                setText(statusText, PASS);
                                setBtnText(CHANGE);
                                if (mButton != null) {
                                    mButton.setOnClickListener(new JumpActivityListener());
                                }
                                cf.setStatus(0);
                            }
                            else{
                                setText(statusText, WAIT);
                                setBtnText(UNDO);
                                if (mButton != null) {
                                    mButton.setOnClickListener(new UndoListener());
                                }
                                cf.setStatus(2);
                                // After a self-service upload succeeds, a positive
                                // CAMApp.faceSetting is changed to 3. Zero or negative values are
                                // kept.
                                if(CAMApp.faceSetting > 0)
                                {
                                    CAMApp.faceSetting = 3;
                                }
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    case 2:// 下载照片
                        // Download file status: 8 shows the overlay, 11 means failure, and 10
                        // means done. On success the picture is loaded from the face folder by the
                        // broadcast object's file name.
                        switch (object.getFileStatus()) {
                        case 8:
                            proBarVisible();
                            break;
                        case 11:
                            T.showLong(CollectFaceActivity.this, "照片加载失败");
                            proBarGone();
                            break;
                        case 10:
                            proBarGone();
                            /** 下载完成 */
                            if(photoUtil != null && object != null){
                                photoUtil.setFace(FileUtils.getFaceCollFilePathDir() + "/" + object.getFileName());
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                } else { // 重新采集
                    if(!StringUtil.isEmpty(staffid))
                    {
                        if(!staffid.equals(object.getStaffid()))
                        {
                            return;
                        }
                        else
                        {
                            applyFace = object;
                        }
                    }
                    else
                    {
                        applyFace = object;
                    }
                    // Upload statuses 3 and 5 mark the replacement as failed (9). The UI is not
                    // changed, because this screen shows cf.
                    switch (object.getFileStatus()) {
                    case 3:
                        applyFace.setStatus(9);
                        break;
                    case 5:
                        applyFace.setStatus(9);
                        break;
                    /** 上传完成 */
                    case 6:
                        // On success the local path is derived from the server file id. In
                        // staff-id mode the pending replacement is dropped, so leaving the screen
                        // hands back a null apply face.
                        String fileName = PhotoTransfer.getCamSuffixPicName(applyFace.getFileId());
                        applyFace.setFilePath(FileUtils.getFaceCollFilePathDir() + "/" + fileName);
                        if(StringUtil.isEmpty(staffid))
                        {
                            applyFace.setStatus(2);
                        }
                        else
                        {
                            applyFace = null;
                        }
                    break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    /**
     * 返回本地已存在的照片路径，不存在时返回空串
     */
    private String picFilePath(String picName) {
        if (!StringUtil.isEmpty(picName)) {
            File file = new File(
                    FileUtils.getFaceCollFilePathDir() + "/"
                            + picName);
            if(file.exists()){
                return FileUtils.getFaceCollFilePathDir() + "/" + picName;
            }
        }
        return "";
    }

    /**
     * Adds the staff member to the passed projects through ModifyMemberTask. The overlay stays
     * until addMemberHandler runs.
     */
    private class AddMemberListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            proBarVisible();
            new ModifyMemberTask(CollectFaceActivity.this, addMemberHandler,
                null, 0).exe(projectIds, staffid);
        }
    }

    /**
     * Uses REQUEST_JUMP so onActivityResult can take back the new pending face and the
     * should_finish flag. The pick-source setting is forwarded unchanged.
     */
    private void jumpChangeFaceActivity() {
        Intent intent = new Intent(this, ChangeFaceActivity.class);
        intent.putExtra("object", applyFace);
        intent.putExtra("projectids", projectIds);
        intent.putExtra("staffid", staffid);
        intent.putExtra(IS_HIDE_PICK_PHOTO, isHidePickPhoto);
        startActivityForResult(intent, REQUEST_JUMP);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /*
     * 加载进度条显示
     */
    private void proBarGone() {
        if(baffler != null){
            baffler.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the overlay and resets its text to the default waiting message.
     */
    private void proBarVisible() {
        if(baffler != null){
            baffler.setVisibility(View.VISIBLE);
        }
        if(bafflerMsg != null){
            bafflerMsg.setText("请稍等...");
        }
    }
    /**
     * Shows the overlay with a custom message. An empty message keeps whatever text it had before.
     */
    private void proBarVisible(String msg) {
        if(baffler != null){
            baffler.setVisibility(View.VISIBLE);
            if(!StringUtil.isEmpty(msg) && bafflerMsg != null){
                bafflerMsg.setText(msg);
            }
        }
    }

    /**
     * Leaving is refused while cf is compressing (status 4), with a please-wait toast. Otherwise
     * cf and applyFace go back to the caller. With from 1 they go through a new CAMActivity with
     * notification 27, and with from 0 through the result intent.
     */
    private void whenBack() {
        boolean goback = true;
        if (cf != null) {
            switch (cf.getStatus()) {
                case 4:
                    goback = false;
                    break;
                default:
                    break;
            }
        }
        if (goback) {
            if (from == 1) {
                Intent i = new Intent(this, CAMActivity.class);
                i.putExtra("notification", 27);
                i.putExtra("cf", cf);
                i.putExtra("apply", applyFace);
                startActivity(i);
            }
            else if (from == 0) {
                Intent intent = new Intent();
                intent.putExtra("cf", cf);
                intent.putExtra("apply", applyFace);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
        }

        else {
            T.showLong(this, "处理中，请稍等");
        }
    }

    /**
     * Empty content is ignored, so this helper can never clear a label to blank.
     */
    private void setText(TextView v, String content) {
        if (!StringUtil.isEmpty(content) && v != null) {
            v.setText(content);
        }
    }

    /**
     * Null-safe colour setter; the colour is an ARGB int such as BLACK.
     */
    private void setTextColor(TextView v, int r) {
        if (v != null) {
            v.setTextColor(r);
        }
    }
    /**
     * Like goIntent but skips a null face, which makes the retry button harmless when cf is
     * missing.
     */
    private void startUploadService(CollectFace object) {
        if (object != null) {
            Intent intent = new Intent(this, FaceUploadService.class);
            intent.putExtra("object", object);
            startService(intent);
        }
    }

    /**
     * Empty labels are ignored, as in setText.
     */
    private void setBtnText(String str) {
        if (!StringUtil.isEmpty(str) && mButton != null) {
            mButton.setText(str);
        }
    }

    /**
     * Handles the server status reply. When ok, it reads the "faceinfo" array. A single record
     * goes to cf. For two records, each with state 0 goes to cf and any other to applyFace, so
     * [{state 2},{state 0}] gives applyFace from the first and cf from the second. Items after the
     * second are ignored. The button and labels then follow the record count and cf's status.
     */
    private class CollectHandler extends Handler {
        public void handleMessage(Message msg) {
            /*
             * 2 待审批，不可重新采集 1 驳回，可以重新采集 0 已采集 非0且非1且非2 未采集，可以重新采集
             */
            proBarGone();
            if (msg != null && msg.obj != null) {
                JSONObject result = (JSONObject) msg.obj;
                if (result != null) {
                    // Helper.check decides success; on failure the server's "explanation" is shown
                    // if present.
                    boolean ok = Helper.check(result);
                    if (ok) {
                        if (mButton != null) {
                            mButton.setVisibility(View.VISIBLE);
                        }
                        JSONArray infos = result.optJSONArray("faceinfo");
                        if (infos != null) {
                            faceSum = infos.length();
                            /**
                             * 根据长度显示背景
                             */
                            if (faceSum == 0) {
                                /** 无照片，设置背景，显示加号 */
                                if (photoGridViewLayout != null) {
                                    photoGridViewLayout.setBackgroundResource(R.drawable.tx);
                                }
                            }
                            else {
                                /** 有照片，隐藏背景 */
                                if (photoGridViewLayout != null) {
                                    photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
                                }
                            }
                            try {
                                for (int i = 0; i < infos.length(); i++) {
                                    JSONObject info = infos.getJSONObject(i);
                                    if (info != null) {
                                        if (i == 0) {
                                            // The first record is compared against state 0 only
                                            // when exactly two came back. With a single record it
                                            // becomes cf whatever its state.
                                            if (faceSum == 2) {
                                                if (info.optInt("state", -1) == 0) {
                                                    setCf(info);
                                                } else {
                                                    setApplyFace(info);
                                                }
                                            } else {
                                                setCf(info);
                                            }
                                        }
                                        else if (i == 1 ) {
                                            if (info.optInt("state", -1) == 0) {// 第二项为已同意
                                            setCf(info);
                                            }
                                            else {// 第二项不为已同意
                                                setApplyFace(info);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            switch (faceSum) {
                                // No record: cf becomes a not-collected face (3). applyFace
                                // becomes a not-collected, non-collect placeholder with the same
                                // staff and projects.
                                case 0:// 没有人脸信息
                                    /** 无照片，显示采集按钮 */
                                    mButton.setOnClickListener(new CollectFaceListener());
                                    cf = new CollectFace();
                                    cf.setStatus(3);
                                    cf.projectIds = projectIds;
                                    cf.setStaffid(staffid);
                                    applyFace = null;
                                    setText(statusText, NO);
                                    setTextColor(statusText, BLACK);
                                    setBtnText(COLLECT);
                                    if (photoUtil != null) {
                                        photoUtil.removeface();
                                    }
                                    if (photoGridViewLayout != null) {
                                        photoGridViewLayout.setBackgroundResource(R.drawable.tx);
                                    }
                                    applyFace = new CollectFace();
                                    applyFace.setCollect(false);
                                    applyFace.projectIds = projectIds;
                                    applyFace.setStaffid(staffid);
                                    applyFace.setStatus(3);
                                    break;
                                case 1:// 存在一个人脸信息
                                    // With one record there is no pending replacement, so
                                    // applyFace is cleared. Statuses other than 0, 1 and 2 leave
                                    // the labels as they were.
                                    applyFace = null;
                                    if (cf != null) {
                                        cf.projectIds = projectIds;
                                        cf.setStaffid(staffid);
                                        switch (cf.getStatus()) {
                                            case 0://审批通过
                                                mButton.setOnClickListener(new JumpActivityListener());
                                                if(projectIds != null && projectIds.size() > 0){
                                                    addMemberButton.setVisibility(View.VISIBLE);
                                                }
                                                showPic(cf.getFilePath());
                                                setText(statusText, PASS);
                                                setTextColor(statusText, BLACK);
                                                setBtnText(CHANGE);
                                                break;
                                            case 1://审批驳回
                                                mButton.setOnClickListener(new CollectFaceListener());
                                                showPic(cf.getFilePath());
                                                setText(statusText, REJECT);
                                                setTextColor(statusText, BLACK);
                                                // The reason line is made visible and then hidden
                                                // again when the reason is empty, so it shows only
                                                // with text.
                                                if (reasonText != null) {
                                                    reasonText.setVisibility(View.VISIBLE);
                                                    if (!StringUtil.isEmpty(cf.getReason())) {
                                                        setText(reasonText, "驳回原因："+cf.getReason());
                                                    }
                                                    else {
                                                        if (reasonText != null) {
                                                            reasonText.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                                setBtnText(RE_COLLECT);
                                                break;
                                            case 2://等待审批
                                                mButton.setOnClickListener(new UndoListener());
                                                showPic(cf.getFilePath());
                                                setText(statusText, WAIT);
                                                setTextColor(statusText, BLACK);
                                                setBtnText(UNDO);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {

                                        T.showLong(CollectFaceActivity.this, "获取照片失败");
                                    }

                                    break;
                                case 2:
                                    // With two records, cf is shown as approved whatever its
                                    // state, and the button opens the change screen to see the
                                    // pending replacement.
                                    if (cf != null) {
                                        cf.projectIds = projectIds;
                                        cf.setStaffid(staffid);
                                        showPic(cf.getFilePath());
                                        setText(statusText, PASS);
                                        setTextColor(statusText, BLACK);
                                        setBtnText(CHANGE);
                                        mButton.setOnClickListener(new JumpActivityListener());
                                    } else {
                                        T.showLong(CollectFaceActivity.this, "获取照片失败");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // After entering from a push, two records open the change screen once by
                        // themselves. isPush is cleared first so later refreshes do not jump
                        // again.
                        if (isPush && faceSum == 2 && applyFace != null) {
                            isPush = false;
                            jumpChangeFaceActivity();
                        }
                    } else {
                        String error = result.optString("explanation");
                        if (!StringUtil.isEmpty(error)) {
                            T.showLong(CollectFaceActivity.this, error);
                        } else {
                            T.showLong(CollectFaceActivity.this, "请求人脸失败");
                        }

                    }
                }
            }
        }
    }

    /**
     * Each query gets a new CollectHandler. The overlay stays up until that handler runs.
     */
    private void postStatus() {
        FaceHttp.postStatus(this, new CollectHandler(), staffid);
        proBarVisible();
    }

    /**
     * Withdraws by cf's face id. With no cf, nothing is sent and no overlay is shown.
     */
    private void postUndo() {
        if (cf != null) {
            FaceHttp.post(this, new UndoHandler(), cf.getFaceId());
            proBarVisible();
        }
    }

    /**
     * 撤销的回调
     */
    private class UndoHandler extends Handler {
        public void handleMessage(Message msg) {
            proBarGone();
            if (msg != null && msg.obj != null) {
                JSONObject result = (JSONObject) msg.obj;
                if (result != null) {
                    boolean ok = Helper.check(result);
                    if (ok) {
                        T.showShort(CollectFaceActivity.this, "撤销成功");
                        if(photoUtil != null){
                            photoUtil.removeface();
                            photoGridViewLayout
                                    .setBackgroundResource(R.drawable.tx);
                        }
                        cf = null;
                        cf = new CollectFace();
                        cf.projectIds = projectIds;
                        cf.setStaffid(staffid);
                        cf.setStatus(3);
                        setBtnText(COLLECT);
                        setText(statusText, NO);
                        mButton.setOnClickListener(new CollectFaceListener());
                    } else {
                        String error = result.optString("explanation");
                        if(!StringUtil.isEmpty(error)){
                            T.showLong(CollectFaceActivity.this, error);
                        }
                        else{
                            T.showLong(CollectFaceActivity.this, "撤销失败");
                        }
                    }
                }
            }
        }
    }

    /**
     * 照片显示
     */
    private void showPic(String filePath) {
        if(StringUtil.isEmpty(filePath)){
            startDownloadService();
        }
        else{
            if(photoUtil != null){
                photoUtil.setFace(filePath);
            }
        }

    }

    /**
     * 
     * 根据状态查询结果设置原照片信息
     * @param info
     */
    private void setCf(JSONObject info) {
        if (info != null) {
            cf = new CollectFace();
            cf.projectIds = projectIds;
            cf.setReason(info.optString("reason"));
            cf.setStatus(info.optInt("state", -1));
            cf.setFaceId(info.optString("faceid"));
            String fileId = info.optString("fileid");
            cf.setFileId(fileId);
            cf.setStaffid(staffid);
            if (!StringUtil.isEmpty(fileId)) {
                String camFileName = PhotoTransfer.getCamSuffixPicName(fileId);
                cf.setFileName(camFileName);
                cf.setFilePath(picFilePath(camFileName));
            }
        }
    }

    /**
     * 
     * 根据状态查询结果设置待审批照片信息
     * @param info
     */
    private void setApplyFace(JSONObject info) {
        if (info != null) {
            applyFace = new CollectFace();
            applyFace.projectIds = projectIds;
            applyFace.setCollect(false);
            applyFace.setStatus(info.optInt("state", -1));
            applyFace.setFaceId(info.optString("faceid"));
            applyFace.setFileId(info.optString("fileid"));
            applyFace.setReason(info.optString("reason"));
            applyFace.setStaffid(staffid);
            if (!StringUtil.isEmpty(applyFace.getFileId())) {
                String camFileName = PhotoTransfer.getCamSuffixPicName(applyFace.getFileId());
                applyFace.setFileName(camFileName);
                applyFace.setFilePath(picFilePath(camFileName));
            }
        }
    }

    /**
     * Text for the back label, from the "back" extra.
     */
    private String backStr;

    /**
     * Set from "ifFromPush". CollectHandler clears it after the single automatic jump.
     */
    private boolean isPush = false;/* 是否从推送进入 */
    private String faceId = "";
    /**
     * Passed to PhotoUtil's source dialog and to ChangeFaceActivity.
     */
    private boolean isHidePickPhoto;// 是否屏蔽选取相片来源

    /**
     * Asks FaceDownloadService for cf's picture. The overlay stays up until the receiver sees
     * download status 10 or 11.
     */
    private void startDownloadService() {
        Intent intent = new Intent(this, FaceDownloadService.class);
        intent.putExtra("object", cf);
        startService(intent);
        proBarVisible();
    }

    /**
     * Builds an empty collect-type face in the not-collected state (3).
     */
    @SuppressWarnings("unused")
    private void initCollectObject() {
        cf = new CollectFace();
        cf.setCollect(true);
        cf.setStatus(3);
    }
    /**
     * ModifyMemberTask result. what 0 means added: a toast, finish, and a broadcast with the
     * action intent_filter_refresh_member so member lists can refresh. what 2 shows a String
     * message if present. Other codes only hide the overlay.
     */
    private Handler addMemberHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            proBarGone();
            switch (msg.what) {
                case 0:
                    T.showShort(CAMApp.getInstance(), "添加成功");
                    finish();
                    // 广播通知刷新组员列表
                    Intent intent = new Intent();
                    intent.setAction("intent_filter_refresh_member");
                    sendBroadcast(intent);
                    break;
                case 2:
                    if (msg.obj != null && msg.obj instanceof String) {
                        T.showShort(CAMApp.getInstance(), (String) msg.obj);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Project ids from the intent. They are copied onto every CollectFace built here, and a
     * non-empty list enables adding the member.
     */
    private ArrayList<String> projectIds;

    /**
     * The back key is consumed so whenBack alone decides whether and how to leave. Other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies a recognition result, where 1 means success. For cf, success moves to uploading (8)
     * and keeps the overlay, while failure hides it and marks 7. For applyFace only the status
     * changes.
     */
    private void whenRecogBack(boolean isCollect, int result){
        if(isCollect){
            if(result == 1){//成功
                if(cf != null){
                    cf.setStatus(8);
                }
                setText(statusText, UPLOAD_PROGRESS);
            }
            else{
                proBarGone();
                setText(statusText, RECOGNIZE_FAIL);
                if(cf != null){
                    T.showLong(this, "人脸识别失败");
                    cf.setStatus(7);
                }
            }
        }
        else{
            if(result == 1){//成功
                if (applyFace != null) {
                    applyFace.setStatus(8);
                }
            }
            else{
                proBarGone();
                if (applyFace != null) {
                    applyFace.setStatus(7);
                }
            }
        }
    }

    /**
     * Chooses the data source once authorization is settled. In staff-id mode the application
     * cache for that staff member wins over the intent: it replaces applyFace, and cf as well when
     * the cache holds one. The server is asked only when no cf is known. Without a staff id,
     * initFace works from the intent's cf.
     */
    private void initData() {
        if (!StringUtil.isEmpty(staffid)) {
            CollectFace topCF = CAMApp.getInstance().getCollectFace(staffid);
            applyFace = CAMApp.getInstance().getApplyFace(staffid);

            if(topCF != null){
                cf = topCF;
                cf.projectIds = projectIds;
                cf.setStaffid(staffid);
            }
            if (cf == null) {
                postStatus();
            } else {
                initFace4BatchPick(cf);
            }

            if(applyFace != null){
                applyFace.setStaffid(staffid);
            }
        } else {
            initFace();
        }
    }
    
    /**
     * 人脸授权查询结果
     */
    private Handler checkFaceAuthHanlder = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            proBarGone();
            switch (msg.what) {
                case 0:
                    final String gradeIds = (String)msg.obj;
                    if (StringUtil.isEmpty(gradeIds)) {
                        initData();
                        return true;
                    }
                    final CustomDialog authDialog = new CustomDialog(
                        CollectFaceActivity.this);
                    authDialog.setTitle("提示");
                    authDialog.setMessage(gradeIds);
                    authDialog.setNegativeButton("不同意",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                authDialog.dismiss();
                                finish();
                            }
                        });
                    authDialog.setPositiveButton("同意",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                authDialog.dismiss();
                                setFaceAuth(gradeIds);
                            }
                        });
                    authDialog.showDialog();
                    break;
                case 2:
                    T.showLong(CAMApp.getInstance(), (String)msg.obj);
                    initData();
                    break;
                default:
                    break;
            }
            return true;
        }
        
    });
    
    /**
     * Whatever the consent request returns, data loading goes ahead, so a failed save does not
     * block the screen.
     */
    private Handler setAuthHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            proBarGone();
            initData();
            return true;
        }
    });
    
    /**
     * First step after onCreate. The overlay stays up until checkFaceAuthHanlder replies.
     */
    private void checkFaceLocAuth() {
        proBarVisible();
        new GetSetFaceAuthTask(CAMApp.getInstance(), checkFaceAuthHanlder,
            null).getFaceAuth();
    }
    
    /**
     * Stores the consent for the given ids, then setAuthHandler continues with initData.
     */
    private void setFaceAuth(String gradeIds) {
        proBarVisible();
        new GetSetFaceAuthTask(CAMApp.getInstance(), setAuthHandler,
            null).setFaceAuth(gradeIds);
    }
    
    /**
     * Storage permissions requested by the onCreate dialog through Helper.getPermission.
     */
    private final String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE };
}
