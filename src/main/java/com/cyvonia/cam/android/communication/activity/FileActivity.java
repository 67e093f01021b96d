/*
 * Runs a file picker that lets the user pick files from three tabs (recently opened files, local
 * storage and, when CAMApp.isCloudOpen is set, a cloud disk) and returns the combined selection to
 * the calling activity. Intent extras set the size and count limits. Each tab's adapter reports
 * its current selection through a callback, which rebuilds that tab's list and byte total and
 * refreshes the send button. The per-tab counts are fed back to the adapters as their remaining
 * quota. Cloud folders load in two stages: a cached list from the local database is shown first,
 * then a network listing replaces it if it differs. On send, the three lists are merged,
 * optionally given fresh ids, and returned under EXTRA_FILE_LIST with result code 111.
 */
package com.cyvonia.cam.android.communication.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.ChooseFileBean;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.adapter.LocalFileAdapter;
import com.cyvonia.cam.android.phone.adapter.RecentDocAdapter;
import com.cyvonia.cam.android.phone.adapter.YunAdapter;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.asynctask.SortFilebeanAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.YunSelectAllFilesAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.YunUpdateFilesAsyncTask;
import com.cyvonia.cam.android.phone.bean.ArrayListBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileActivity extends BaseWatcherActivity
{

    public static final String TAG = "respone fileactivity";

    /**
     * Key under which SendClickListener puts the merged ArrayList of FileBean in the result
     * intent.
     */
    public static final String EXTRA_FILE_LIST = "extra_file_list";

    public static final String LIMIT_MSG = "limit_msg";

    /**
     * Extra read with getLongExtra in onCreate; when absent it defaults to 50*1024*1024 =
     * 52,428,800 and is passed to every adapter.
     */
    public static final String LIMIT_SIZE = "limit_size";

    /**
     * Extra read with getIntExtra in onCreate, defaulting to 5; a value of 0 makes each getXNun
     * method return 0.
     */
    public static final String MAX_NUM = "max_num";

    /**
     * Tab ids stored in chooseType and passed as the type argument to decideBottomDisplay and
     * decideBottomDisplayLocal.
     */
    private static final int LATELY_FILE_TYPE = 0;

    private static final int LOCAL_FILE_TYPE = 1;

    private static final int CLOUD_FILE_TYPE = 2;

    private RelativeLayout titleLayout;

    private RelativeLayout titleCenterLay;

    private TextView title_cancel;

    private RelativeLayout bodyLayout;

    private RelativeLayout fileBottomLayout;

    private TextView chooseFileSizeText;

    /**
     * Folder path most recently reported by LocalFileAdapter; it stays null until the first
     * report, and onKeyDown treats null and empty differently.
     */
    private ArrayList<File> localFilePath = null;

    /**
     * Cloud folder path most recently reported by YunAdapter; onKeyDown uses it the same way as
     * localFilePath.
     */
    private ArrayList<FileBean> cloudFilePath = null;

    private Button sendFileButton;

    private TextView title_lately;

    private TextView title_local;

    private TextView title_clouddisk;

    private TextView newTitletv;

    private RelativeLayout latelyBody;

    private RelativeLayout localBody;

    private RelativeLayout cloudDiskBody;

    private ListView latelyListView;

    private ListView localListView;

    private ListView cloudDiskListView;

    /**
     * Beans currently selected in each tab; each list is cleared and refilled on every selection
     * callback and merged in SendClickListener.
     */
    private ArrayList<FileBean> localFileBeanList = new ArrayList<FileBean>();;

    private ArrayList<FileBean> latelyFileBeanList = new ArrayList<FileBean>();;

    private ArrayList<FileBean> cloudFileBeanList = new ArrayList<FileBean>();;

    private ArrayList<FileBean> cloudShowList = new ArrayList<FileBean>();

    /**
     * Byte totals of each tab's selection; showSendAndSize receives their sum.
     */
    private long chooseLatelySize = 0;

    private long chooseLocalSize = 0;

    private long chooseCloudSize = 0;

    /**
     * Which tab is visible; set by the setXPress methods and initBody, and read by onKeyDown to
     * pick how the back key behaves.
     */
    private int chooseType = LATELY_FILE_TYPE;

    private long limitSize = 0;

    private int limitNum = 0;
    
    public static final String BTN_STR = "btn_str";
    
    /** 发送按钮的字符 */
    private String bottom_btn_str;

    private int maximum = 0;

    /**
     * Cloud folder whose contents should be on screen; CloudCallBack.onListenFolder updates it,
     * and SortHander drops network results for any other folder.
     */
    private String folderId = "00000000000000000000000000000000";

    /**
     * Per-tenant helper obtained in onCreate; CloudHandler uses it to add local path, status,
     * recent flag and description to each cloud entry.
     */
    private LatelyFileDbHelper dbHelpter = null;

    private RecentDocAdapter mRecentDocAdapter;

    private LocalFileAdapter mLocalFileAdapter;

    /** 是否需要将filed重新填充 */
    private boolean isNeedChangeFileId = true;

    /**
     * 是否需要重新生成fileid
     */
    public static final String IS_NEED_CHANGE_FILEID = "is_need_change_fileid";

    private YunAdapter mCloudAdapter;

    /**
     * Number of files selected in each tab, updated after each selection callback; getLocNun,
     * getCloudNun and getRecNun subtract them from limitNum.
     */
    private int recentNum = 0;

    private int localNum = 0;

    private int cloudNum = 0;

    /**
     * Each tab listener first releases the other two tabs and then presses its own, so the chosen
     * tab's setXPress runs last and its chooseType value remains.
     */
    private class CloudOnclickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            setLocalPress(false);
            setLatePress(false);
            setCloudPress(true);
        }
    }

    private class LocalOnclickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            setCloudPress(false);
            setLatePress(false);
            setLocalPress(true);
        }
    }

    private class LateOnclickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            setLocalPress(false);
            setCloudPress(false);
            setLatePress(true);
            
        }
    }

    /**
     * Routes the title cancel button to the same exit as the back key on the recent tab, including
     * the slide-out animation.
     */
    private class CancelClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            gobackAction();
        }
    }

    /**
     * Reads the intent extras before initView because initView labels the send button with
     * bottom_btn_str. Lists are filled only after the storage permission check passes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_choose_file);
        // Missing extras fall back to 50 MiB and 5 files. limitMsg, itemId and bottom_btn_str may
        // stay null.
        limitSize = getIntent().getLongExtra(LIMIT_SIZE, 50 * 1024 * 1024);
        limitNum = getIntent().getIntExtra(MAX_NUM, 5);
        limitMsg = getIntent().getStringExtra(LIMIT_MSG);
        itemId = getIntent().getStringExtra("itemid");
        bottom_btn_str = getIntent().getStringExtra(FileActivity.BTN_STR);
        isNeedChangeFileId =
            getIntent().getBooleanExtra(IS_NEED_CHANGE_FILEID, true);
        dbHelpter =
            CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance()
                .getTenant());
        // initView must run before initLayoutSize, which resizes views that initView looks up.
        initView();
        initLayoutSize();
        // PermissionUtil.check returns the permissions not yet granted; a non-empty result means
        // the user is asked first, otherwise the body loads at once.
        if(PermissionUtil.check(this, permissions).size()>0){
            final CustomDialog mDialog = new CustomDialog(this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setTitle("提示");
            mDialog.setMessage("\n" + "展示文件列表需要读写文件，是否申请权限？" + "\n");
            mDialog.setCancelable(false);
            mDialog.setPositiveButton(R.string.dialog_yes,
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mDialog.dismiss();
                        // Accepting the explanation dialog starts the system permission request;
                        // the body loads only in onPermissionGranted.
                        Helper.getPermission(FileActivity.this, permissions,new PermissionManager.PermissionsListener(){
                            @Override
                            public void onPermissionGranted() {
                                initBody();
                            }

                            @Override
                            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
                                super.onPermissionDenied(permissions);
                                final CustomDialog dialog = new CustomDialog(FileActivity.this);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setTitle("提示");
                                dialog.setMessage("已禁用了文件读取权限" + "，"+"功能无法正常使用，是否进行设置？");
                                dialog.setCancelable(false);
                                dialog.setNegativeButton(R.string.dialog_no,
                                        view -> dialog.dismiss());
                                dialog.setPositiveButton(R.string.dialog_yes,
                                        view -> {
                                            // Opens the settings screen with FORRESULT_PERMISSION,
                                            // so onActivityResult repeats the request when the
                                            // user comes back.
                                            MobileSettingUtil.gotoPermissionSettings(FileActivity.this, FORRESULT_PERMISSION);
                                            dialog.dismiss();
                                        });
                                dialog.showDialog();
                            }
                        });
                    }
                });
            // Declining only closes the dialog, so initBody does not run and no list is filled
            // until a tab is tapped.
            mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                }
            });
            mDialog.showDialog();
        }else{
            initBody();
        }
    }

    /**
     * Request code shared by the settings launch in onCreate and the check in onActivityResult.
     */
    private final int FORRESULT_PERMISSION = 1024;

    final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 初始化控件
     */
    private void initView(){
        titleLayout =
            (RelativeLayout)findViewById(R.id.chat_choose_file_title_layout);
        titleCenterLay =
            (RelativeLayout)findViewById(R.id.chat_choose_file_top_center);
        title_lately = (TextView)findViewById(R.id.chat_choose_file_lately);
        title_local = (TextView)findViewById(R.id.chat_choose_file_local);
        title_clouddisk =
            (TextView)findViewById(R.id.chat_choose_file_yundisk);
        newTitletv = (TextView)findViewById(R.id.file_title);

        // Without cloud, the local tab becomes the right-hand end of the tab bar, so it takes the
        // right-corner background and the cloud tab is removed; setLocalPress keeps the same
        // choice.
        if(!CAMApp.isCloudOpen)
        {
            title_local.setBackgroundResource(R.drawable.set_right_corner_bg);
            title_clouddisk.setVisibility(View.GONE);
        }

        title_cancel = (TextView)findViewById(R.id.chat_choose_file_cancel);
        title_cancel.setOnClickListener(new CancelClickListener());
        title_lately.setOnClickListener(new LateOnclickListener());
        title_local.setOnClickListener(new LocalOnclickListener());
        title_clouddisk.setOnClickListener(new CloudOnclickListener());

        bodyLayout =
            (RelativeLayout)findViewById(R.id.chat_choose_file_body_layout);

        fileBottomLayout =
            (RelativeLayout)findViewById(R.id.chat_choose_file_bottom);
        chooseFileSizeText = (TextView)findViewById(R.id.chat_choose_file_size);
        sendFileButton =
            (Button)findViewById(R.id.chat_choose_file_multi_send);
        // Starts the button at a count of zero; showSendAndSize later writes the live count in the
        // same "label(n)" format.
        sendFileButton.setText("发送(0)");
        sendFileButton.setOnClickListener(new SendClickListener());
        if(bottom_btn_str!=null
            &&bottom_btn_str.length()>0){
            sendFileButton.setText(bottom_btn_str+"(0)");
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // All three bodies are added to bodyLayout once and switched only by visibility, so each
        // adapter and list keeps its state when the user changes tabs.
        latelyBody = (RelativeLayout)inflater.inflate(R.layout.body_recentdoc,
            null);

        latelyListView = (ListView)latelyBody.findViewById(R.id.recent_file_list);
        latelyListView.setCacheColorHint(0);
        latelyListView.setFadingEdgeLength(0);

        localBody = (RelativeLayout)inflater.inflate(R.layout.body_localdoc,
            null);
        localListView = (ListView)localBody.findViewById(R.id.local_file_list);
        localListView.setCacheColorHint(0);
        localListView.setFadingEdgeLength(0);

        cloudDiskBody = (RelativeLayout)inflater.inflate(R.layout.body_yunfile,
            null);
        cloudDiskListView =
            (ListView)cloudDiskBody.findViewById(R.id.yun_file_list);
        cloudDiskListView.setCacheColorHint(0);
        cloudDiskListView.setFadingEdgeLength(0);

        bodyLayout.addView(latelyBody);
        bodyLayout.addView(localBody);
        bodyLayout.addView(cloudDiskBody);

        localBody.setVisibility(View.GONE);
        cloudDiskBody.setVisibility(View.GONE);
    }

    /** 设置通用布局控件 */
    private void initLayoutSize(){
        LayoutProportion proportion =
            CAMApp.getInstance().getProportion();
        titleLayout.getLayoutParams().height = proportion.titleH;
        fileBottomLayout.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(title_lately, proportion.select_titleH,
            proportion.titleW);
        Helper.setHeightAndWidth(title_local, proportion.select_titleH,
            proportion.titleW);
        Helper.setHeightAndWidth(title_clouddisk, proportion.select_titleH,
            proportion.titleW);
    }

    /**
     * 设置界面并加载文件
     */
    final void initBody(){
        if(!StringUtil.isEmpty(itemId)){
            // The literal 1 equals LOCAL_FILE_TYPE, so onKeyDown handles the back key as for the
            // local tab.
            chooseType = 1;//LOCAL_FILE_TYPE
            latelyBody.setVisibility(View.GONE);
            localBody.setVisibility(View.VISIBLE);

            newTitletv.setVisibility(View.VISIBLE);
            titleCenterLay.setVisibility(View.GONE);
            mLocalFileAdapter = new LocalFileAdapter(this, localListView,
                    limitSize, limitNum, getLocNun());
            mLocalFileAdapter.setLocalCallBack(new LocalCallBack());
            localListView.setAdapter(mLocalFileAdapter);
        }else{
            newTitletv.setVisibility(View.GONE);
            titleCenterLay.setVisibility(View.VISIBLE);

            // A fresh RecentDocAdapter is built from the tenant's recent-file table with the quota
            // left after local and cloud picks.
            mRecentDocAdapter = null;
            mRecentDocAdapter =
                    new RecentDocAdapter(this, CAMApp.getInstance()
                            .getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                            .getRecentFile(), limitSize, limitNum, getRecNun());
            mRecentDocAdapter.setRecentCallBack(new RecentCallBack());
            latelyListView.setAdapter(mRecentDocAdapter);
        }

    }

    /**
     * Pressing re-reads the recent-file table every time: the adapter is created on first use, and
     * later presses give it a new list and an updated quota. Releasing only restyles and hides the
     * tab.
     */
    private void setLatePress(boolean isPressed){
        if(isPressed){
            chooseType = LATELY_FILE_TYPE;
            title_lately.setBackgroundResource(R.drawable.set_left_corner_bg_press);
            title_lately.setTextColor(-11223589);
            latelyBody.setVisibility(View.VISIBLE);
            if(mRecentDocAdapter==null){
                mRecentDocAdapter =
                    new RecentDocAdapter(this, CAMApp.getInstance()
                        .getLatelyFileDbHelper(
                            CAMApp.getInstance().getTenant()).getRecentFile(),
                        limitSize, limitNum, getRecNun());
                mRecentDocAdapter.setRecentCallBack(new RecentCallBack());
                latelyListView.setAdapter(mRecentDocAdapter);
            }else{
                mRecentDocAdapter.setList(CAMApp.getInstance()
                    .getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                    .getRecentFile());
                mRecentDocAdapter.setMaxNum(getRecNun());
            }
        }else{
            title_lately.setBackgroundResource(R.drawable.set_left_corner_bg);
            title_lately.setTextColor(-1);
            latelyBody.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the local adapter on first press; later presses only update its quota with
     * getLocNun, so the browsed folder and selection stay.
     */
    private void setLocalPress(boolean isPressed){
        if(isPressed){
            chooseType = LOCAL_FILE_TYPE;
            if(CAMApp.isCloudOpen)
            {
                title_local.setBackgroundResource(R.drawable.set_middle_corner_bg_press);
            }
            else
            {
                title_local.setBackgroundResource(R.drawable.set_right_corner_bg_press);
            }
            title_local.setTextColor(-11223589);
            localBody.setVisibility(View.VISIBLE);
            if(mLocalFileAdapter==null){
                mLocalFileAdapter =
                    new LocalFileAdapter(this, localListView, limitSize,
                        limitNum, getLocNun());
                mLocalFileAdapter.setLocalCallBack(new LocalCallBack());
                localListView.setAdapter(mLocalFileAdapter);
            }else{
                mLocalFileAdapter.setMaxNum(getLocNun());
            }
        }else{
            if(CAMApp.isCloudOpen)
            {
                title_local.setBackgroundResource(R.drawable.set_middle_corner_bg);
            }
            else
            {
                title_local.setBackgroundResource(R.drawable.set_right_corner_bg);
            }
            title_local.setTextColor(-1);
            localBody.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the cloud adapter on first press; every press then reloads the folder in folderId,
     * starting with the cached database copy.
     */
    private void setCloudPress(boolean isPressed){
        if(isPressed){
            chooseType = CLOUD_FILE_TYPE;
            title_clouddisk.setBackgroundResource(R.drawable.set_right_corner_bg_press);
            title_clouddisk.setTextColor(-11223589);
            cloudDiskBody.setVisibility(View.VISIBLE);
            if(mCloudAdapter==null){
                mCloudAdapter =
                    new YunAdapter(this, cloudDiskListView, limitSize,
                        limitNum, getCloudNun());
                mCloudAdapter.setYunCallBack(new CloudCallBack());
                mCloudAdapter.setStatus(1);
                cloudDiskListView.setAdapter(mCloudAdapter);
            }else{
                mCloudAdapter.setMaxNum(getCloudNun());
            }
            // readDB leads to postLs once the cached list is shown, so each press also sends a
            // network listing request.
            readDB(false, folderId);
        }else{
            title_clouddisk.setBackgroundResource(R.drawable.set_right_corner_bg);
            title_clouddisk.setTextColor(-1);
            cloudDiskBody.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for the contents of recid; when FileUtil.isRootFile returns true, an empty
     * parent id is sent instead of recid.
     */
    private void postLs(boolean isBackLastFolder,boolean isDownload, String recid){
        String parentId = "";
        if(!FileUtil.isRootFile(recid)){
            parentId = recid;
        } else {
            parentId = "";
        }
        // The CloudHandler keeps recid and isBackLastFolder so the response can be filtered and
        // routed to the right folder.
        DocumentHttp.post(this, new CloudHandler(recid,isBackLastFolder), 0,isDownload,parentId,
                null,null);
    }

    /**
     * Parses the server listing into FileBean objects, merges in locally stored data, keeps only
     * children of recid and passes them to a sort task. The sort result then goes to a SortHander
     * marked as coming from the network.
     */
    private class CloudHandler extends Handler{
        public CloudHandler(String recid,boolean isBackLastFolder){
            this.recid = recid;
            this.isBackLastFolder = isBackLastFolder;
        }
        private String recid;

        private boolean isBackLastFolder;

        @Override
        public void handleMessage(Message msg){
            // A null message or payload is ignored, so a failed request leaves the cached list on
            // screen.
            if(msg != null && msg.obj != null){
                JSONObject object = (JSONObject)msg.obj;
                if(object != null){
                    // When Helper.check rejects the response, the server's "explanation" text is
                    // shown as a short toast and the list is left as it is.
                    if(Helper.check(object)){
                        JSONArray jsonArray = object.optJSONArray("files");
                        if(jsonArray != null){
                            ArrayList<FileBean> list = new ArrayList<FileBean>();
                            JSONObject childObject = null;
                            FileBean bean = null;
                            String name;
                            String fileid;
                            for(int i = 0; i < jsonArray.length(); i++){
                                childObject = jsonArray.optJSONObject(i);
                                if(childObject != null){
                                    bean = new FileBean();
                                    fileid = childObject.optString("fileid");
                                    bean.setParent(childObject.optString("parent"));
                                    // Entries without a parent get the same value that folderId
                                    // starts with, so at the starting folder they pass the parent
                                    // filter below.
                                    if(StringUtil.isEmpty(bean.getParent())) {
                                        bean.setParent("00000000000000000000000000000000");
                                    }
                                    bean.setId(fileid);
                                    bean.setOssid(childObject.optString("ossid"));
                                    name = childObject.optString("name");
                                    bean.setName(name);
                                    bean.setSize(childObject.optLong("size"));
                                    bean.setDirectory(childObject.optBoolean("isfolder"));
                                    bean.setShared(childObject.optBoolean("isshare"));
                                    bean.setDate(childObject.optLong("createtime"));
                                    bean.setPath(dbHelpter.getFilepath(fileid));
                                    // Status, recent flag and description come from the local
                                    // database by file id. A status of -1 from getStatusByRecid is
                                    // replaced by 5.
                                    if(dbHelpter != null && !StringUtil.isEmpty(fileid)){
                                        int status = dbHelpter.getStatusByRecid(fileid);
                                        if(status != -1){
                                            bean.setStatus(status);
                                        }else{
                                            bean.setStatus(5);
                                        }
                                        /**
                                         * 最近浏览的
                                         */
                                        bean.setRecent(dbHelpter.getRecentByRecid(fileid));
                                        /**
                                         * 文件中的描述
                                         */
                                        bean.setDescription(dbHelpter.getDescriptionByRecid(fileid));
                                    }
                                    bean.setYun(true);
                                    bean.setRunnableId(fileid);
                                    if(!StringUtil.isEmpty(name)){
                                        bean.setPhonetic(PinYin.transform(name));
                                    }
                                    bean.setType(2);
                                    bean.setYun(true);
                                    // Only entries whose parent equals the requested folder are
                                    // kept; for example, a file whose parent is some other folder
                                    // id is left out.
                                    if(bean.getParent().equals(recid)){
                                        list.add(bean);
                                    }
                                }
                            }
                            new SortFilebeanAsyncTask(new SortHander(
                                                    isBackLastFolder,
                                                    false,
                                                    recid, list), list)
                                    .execute(0);
                        }

                    }else{
                        String explanation = object.optString("explanation");
                        if(explanation != null){
                            T.showShort(FileActivity.this, explanation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the cached listing of recid on a background task; DBHandler receives it and starts the
     * sort, then the network refresh.
     */
    private void readDB(boolean isBackLastFolder,String recid){
        new YunSelectAllFilesAsyncTask(new DBHandler(isBackLastFolder,recid), recid).execute(0);
    }

    /**
     * 排序需要
     */
    private class SortHander extends Handler{
        public SortHander(boolean isBackLastFolder,boolean isFromDB,String folderId, ArrayList<FileBean> list){
            this.isBackLastFolder = isBackLastFolder;
            this.mList = list;
            this.isFromDB = isFromDB;
            this.folderId = folderId;
        };

        private ArrayList<FileBean> mList;

        private boolean isFromDB;

        private boolean isBackLastFolder;

        private String folderId = "";

        @Override
        public void handleMessage(Message msg){
            if(msg == null){
                return;
            }

            // Only what == 0 is handled; any other code is dropped without updating the list.
            if(msg.what == 0){
                ArrayList<FileBean> list = null;
                if(mList != null){
                    list = mList;
                }

                // Cached data is shown at once, with isBackLastFolder passed through, and then
                // postLs fetches the live listing for the same folder.
                if(isFromDB){// 从数据库来
                    if(mCloudAdapter != null){
                        mCloudAdapter.setList(list, isBackLastFolder);
                    }
                    postLs(isBackLastFolder, false, folderId);
                }else{// 从网络来
                    if(mCloudAdapter != null){
                        // A network result is shown only if its folder is still the current one
                        // and FileUtil.isEqual reports it differs from what is on screen. This
                        // keeps a late reply for a folder the user has left from replacing the
                        // view.
                        if(folderId.equals(FileActivity.this.folderId))
                        {
                            CAMLog.i("mcloud", "isEqual="
                                    + FileUtil.isEqual(list, mCloudAdapter.getList()));
                            if(!FileUtil.isEqual(list, mCloudAdapter.getList())){
                                mCloudAdapter.setList(list, false);
                            }
                        }
                    }
                    if(list != null){
                        // Network results are passed to YunUpdateFilesAsyncTask with their folder
                        // id even when they were not shown.
                        new YunUpdateFilesAsyncTask(folderId, list).execute(0);
                    }
                }
            }
        }
    }

    /**
     * Unwraps the ArrayListBean from the database task and starts a sort whose SortHander is
     * marked as coming from the database; a null bean or list stops the chain there.
     */
    private class DBHandler extends Handler{
        private boolean isBackLastFolder;

        public DBHandler(boolean isBackLastFolder,String folderId){
            this.isBackLastFolder = isBackLastFolder;
            this.folderId = folderId;
        }

        private String folderId = "";

        @Override
        public void handleMessage(Message msg){
            if(msg != null){
                ArrayListBean listBean = (ArrayListBean)msg.obj;
                if(listBean != null){
                    ArrayList<FileBean> list = listBean.getList();
                    if(list != null){
                        new SortFilebeanAsyncTask(new SortHander(
                                                isBackLastFolder,
                                                true,
                                                folderId, list), list)
                                .execute(0);
                    }
                }
            }
        }
    }

    /**
     * Quota left for the local tab: with limitNum 5, recentNum 2 and cloudNum 1 it returns 2; with
     * limitNum 0 it returns 0 whatever has been picked.
     */
    public int getLocNun(){
        return limitNum!=0
                ? limitNum - recentNum - cloudNum
                :0;
    }

    /**
     * Same rule as getLocNun, subtracting the recent and local picks.
     */
    public int getCloudNun(){
        return limitNum!=0
                ? limitNum - recentNum - localNum
                : 0;
    }

    /**
     * Same rule as getLocNun, subtracting the cloud and local picks.
     */
    public int getRecNun(){
        return limitNum!=0
            ? limitNum - cloudNum - localNum
            : 0;
    }

	/*
     * 设置底部view
	 */
    private void decideBottomDisplayLocal(int type, HashMap<String, File> map){
        ChooseFileBean bean = null;
        switch(type){
            case LOCAL_FILE_TYPE:
                bean = map2ChooseFileBeanLocal(map);
                localFileBeanList.clear();
                if(bean != null){
                    localFileBeanList.addAll(bean.fileList);
                    chooseLocalSize = bean.sumSize;
                }else{
                    chooseLocalSize = 0;
                }
                break;
            default:
                break;
        }

        // The bottom bar always shows the totals of all three tabs, not just the one that changed.
        showSendAndSize(latelyFileBeanList.size() + localFileBeanList.size()
                + cloudFileBeanList.size(), chooseLatelySize + chooseLocalSize
                + chooseCloudSize);
    }

    /**
     * Same as decideBottomDisplayLocal for the recent and cloud tabs, whose adapters report
     * FileBean maps rather than File maps.
     */
    private void decideBottomDisplay(int type,
                                     HashMap<String, FileBean> map){
        ChooseFileBean bean = null;
        switch(type){
            case LATELY_FILE_TYPE:
                bean = map2ChooseFileBean(map);
                latelyFileBeanList.clear();
                if(bean != null){
                    latelyFileBeanList.addAll(bean.fileList);
                    chooseLatelySize = bean.sumSize;
                }else{
                    chooseLatelySize = 0;
                }
                break;
            case CLOUD_FILE_TYPE:
                bean = map2ChooseFileBean(map);
                cloudFileBeanList.clear();
                if(bean != null){
                    cloudFileBeanList.addAll(bean.fileList);
                    chooseCloudSize = bean.sumSize;
                }else{
                    chooseCloudSize = 0;
                }
                break;
            default:
                break;
        }

        showSendAndSize(latelyFileBeanList.size() + localFileBeanList.size()
                + cloudFileBeanList.size(), chooseLatelySize + chooseLocalSize
                + chooseCloudSize);
    }

    /**
     * With num 3 the button reads "发送(3)", or bottom_btn_str followed by "(3)" when that extra was
     * given, and the size label shows the total. With num 0 the button is greyed and made
     * unclickable.
     */
    private void showSendAndSize(int num, long size){
        if(num > 0){
            if(bottom_btn_str != null && bottom_btn_str.length()>0){
                sendFileButton.setText(bottom_btn_str+"(" + num + ")");
            }else{
                sendFileButton.setText("发送(" + num + ")");
            }
            sendFileButton
            .setBackgroundResource(R.drawable.choose_multi_btn_selector);

            sendFileButton.setTextColor(-1);
            chooseFileSizeText.setText("已选" + TextFormateUtil.getDataSize(size));
            sendFileButton.setClickable(true);
        }else{
            sendFileButton
            .setBackgroundResource(R.drawable.choose_multi_btn_disable);

            sendFileButton
            .setTextColor(-8750470);
            if(bottom_btn_str!= null &&
                    bottom_btn_str.length() >0){
                sendFileButton.setText(bottom_btn_str+"(0)");
            }else{
                sendFileButton.setText("发送(0)");
            }
            chooseFileSizeText.setText("已选0.0B");
            sendFileButton.setClickable(false);
        }
    }

    /**
     * Converts each selected File into a FileBean with its name, length and map key as path. With
     * files of 100 and 250 bytes, sumSize is 350 and the count is 2. A null or empty map returns
     * null, which callers treat as size 0.
     */
    private ChooseFileBean map2ChooseFileBeanLocal(HashMap<String, File> map){
        if(map != null && map.size() > 0){
            ArrayList<FileBean> list = new ArrayList<FileBean>();
            long sumSize = 0;
            for(Map.Entry<String, File> entry : map.entrySet()){
                String path = entry.getKey();
                File file = entry.getValue();
                sumSize += file.length();
                FileBean bean = new FileBean(file.getName(), file.length());
                bean.setOriName(file.getName());
                bean.setPath(path);
                list.add(bean);
            }
            return new ChooseFileBean(list, sumSize, map.size());
        }
        return null;
    }

    /**
     * Collects the adapter's own FileBean objects, not copies, and sums getSize. A null or empty
     * map returns null.
     */
    private ChooseFileBean map2ChooseFileBean(HashMap<String, FileBean> map){
        if(map != null && map.size() > 0){
            ArrayList<FileBean> list = new ArrayList<FileBean>();
            long sumSize = 0;
            for(Map.Entry<String, FileBean> entry : map.entrySet()){
                FileBean bean = entry.getValue();
                sumSize += bean.getSize();
                list.add(bean);
            }
            return new ChooseFileBean(list, sumSize, map.size());
        }
        return null;
    }

    /**
     * Merges the three selections in recent, local, cloud order and returns them to the caller;
     * with nothing selected it only shows a toast.
     */
    private class SendClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ArrayList<FileBean> arrayList = new ArrayList<FileBean>();
            CAMLog.e("mcloud", "send late="+latelyFileBeanList.size()
                +" local="+localFileBeanList.size()
                +" cloud="+cloudFileBeanList.size());
            // replaceFileBeanList changes the beans in place, so the recent and cloud beans held
            // in the adapters' maps change too.
            if(isNeedChangeFileId)//如果需要更改fileid，就重新加上fileid
            {
                replaceFileBeanList(latelyFileBeanList);
                replaceFileBeanList(localFileBeanList);
                replaceFileBeanList(cloudFileBeanList);
            }
            arrayList.addAll(latelyFileBeanList);
            arrayList.addAll(localFileBeanList);
            arrayList.addAll(cloudFileBeanList);
            if(arrayList.size()>0)
            {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_FILE_LIST, arrayList);
                if(!StringUtil.isEmpty(itemId)){
                    intent.putExtra("itemid", itemId);
                }
                // The caller receives result code 111, with itemId echoed back when it was
                // supplied.
                setResult(111, intent);
                latelyFileBeanList.clear();
                localFileBeanList.clear();
                cloudFileBeanList.clear();
                // The lists are emptied and dropped right before finish, after the intent has been
                // given the merged list.
                latelyFileBeanList = null;
                localFileBeanList = null;
                cloudFileBeanList = null;
                finish();
            }else{
                T.showShort(FileActivity.this, "尚未选择文件");
            }
        }
    }

    /**
     * 最近打开回调
     *
     */
    private class RecentCallBack implements RecentDocAdapter.RecentCallBack{

        /**
         * The bottom bar is refreshed before recentNum is updated; both use the same map, whose
         * size is the recent-tab count.
         */
        @Override
        public void onListenSeleFiles(
                HashMap<String, FileBean> mSelectFiles) {
            decideBottomDisplay(
                    LATELY_FILE_TYPE, mSelectFiles);
            recentNum = mSelectFiles.size();
        }

        @Override
        public void onListenDownLoadingFiles(
                HashMap<String, Integer> posMap) {

        }

        @Override
        public void onListenDownloadFilePosition(int uploadPosition) {

        }

    }
    /**
     * 本地文件回调
     *
     */
    private class LocalCallBack implements LocalFileAdapter.LocalCallBack{

        @Override
        public void onListenseleFiles(
                HashMap<String, File> mSelectFiles) {
            decideBottomDisplayLocal(
                    LOCAL_FILE_TYPE, mSelectFiles);
            localNum = mSelectFiles.size();
        }

        @Override
        public void onListefilePath(ArrayList<File> mCurrentFilePath) {
            // Stored as-is; onKeyDown decides from its nullness and size whether back leaves the
            // activity.
            localFilePath = mCurrentFilePath;
        }

    }

    /**
     * 云文件回调
     *
     */
    private class CloudCallBack implements YunAdapter.YunCallBack{

        @Override
        public void onListenSeleFiles(
                HashMap<String, FileBean> mSelectFiles) {
            decideBottomDisplay(CLOUD_FILE_TYPE,
                                mSelectFiles);
            cloudNum = mSelectFiles.size();
        }

        @Override
        public void onListenFolder(FileBean fileBean,
                                   boolean isReturnLastFolder) {
            // Opening a cloud folder first makes it current, so SortHander accepts network results
            // for it, then loads it cache-first.
            folderId = fileBean.getId();
            readDB(isReturnLastFolder, fileBean.getId());
        }

        @Override
        public void onListenDownloadingFiles(
                HashMap<String, FileBean> downloadingFiles) {
        }

        @Override
        public void onListenDownloadingFile(FileBean fileBean) {
        }

        @Override
        public void onListenFilePath(ArrayList<FileBean> mCurrentFilePath) {
            cloudFilePath = mCurrentFilePath;
        }
    }

    /**
     * Handles the back key per tab and consumes it in each case; every other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            switch(chooseType){
                case LATELY_FILE_TYPE:
                    gobackAction();
                    break;
                case LOCAL_FILE_TYPE:
                    if(localFilePath == null){
                        gobackAction();
                    }else{
                        if(localFilePath.size() == 0){
                            finish();
                        }else{
                            // With a non-empty path, getLastFolder is called on the local adapter,
                            // and the activity closes only when it returns true.
                            boolean isBackLastFolder = mLocalFileAdapter.getLastFolder();
                            if(isBackLastFolder){
                                finish();
                            }
                        }
                    }
                    break;
                case CLOUD_FILE_TYPE:
                    if(cloudFilePath == null)
                    {
                        gobackAction();
                    }
                    else
                    {
                        if(cloudFilePath.size()==0)
                        {
                            finish();
                        }
                        else
                        {
                            // With a non-empty cloud path, back is handed to the cloud adapter's
                            // getLastFolder, and the activity stays open.
                            mCloudAdapter.getLastFolder();
                        }
                    }
                    break;
                default:
                    break;
            }

            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes the picker with no result set and plays the right-slide animation; finish in
     * onKeyDown skips this animation.
     */
    private void gobackAction(){
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Gives each bean a new id, the MD5 of a random UUID, so ids differ between sends, and sets
     * type 1 and the recent flag on each.
     */
    private void replaceFileBeanList(ArrayList<FileBean> fileBeans)
    {
        for(FileBean fileBean:fileBeans)
        {
			/*重新生成随机id*/
            fileBean.setId(MD5.encode(UUID.randomUUID().toString()));
            fileBean.setType(1);
            fileBean.setRecent(true);//都标记为最近打开
        }
    }

    public String getLimitMsg() {
        return limitMsg;
    }

    public void setLimitMsg(String limitMsg) {
        this.limitMsg = limitMsg;
    }

    private String limitMsg;

    private String itemId;

    /**
     * When returning from the settings screen opened in onCreate, permissions are requested again.
     * A grant loads the body; a denial shows a toast and leaves the lists empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == FORRESULT_PERMISSION){
            Helper.getPermission(this, permissions,new PermissionManager.PermissionsListener(){
                @Override
                public void onPermissionGranted() {
                    initBody();
                }

                @Override
                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
                    super.onPermissionDenied(permissions);
                    T.show(FileActivity.this,"无文件读写权限");
                }
            });
        }
    }
}
