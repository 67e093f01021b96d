/*
 * Shows a list of shared documents and runs batch actions on them. The list is either the user's
 * own shares (shareType 4) or another staff member's shares (shareType 1), chosen from the
 * "shareId" extra. Each folder load runs in order: readDB fills the list from the local share
 * database through DBHandler and SortHander, then SortHander calls postLs, and CloudHandler's
 * server reply is sorted and merged back only if it differs. An edit mode, held in status, shows a
 * bottom bar whose three buttons act on the seleFiles map handed over by ShareDocAdapter2. Those
 * actions go to FileDownloadService, DocumentHttp requests with their handlers, or
 * ShareDocSettingActivity. DownloadFileProgress broadcasts update download state in the adapter
 * and in both databases.
 */
package com.cyvonia.cam.android.phone.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.ShareDocAdapter2;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.asynctask.ShareSelectAllFilesAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.ShareUpdateFilesAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.SortFilebeanAsyncTask;
import com.cyvonia.cam.android.phone.bean.ArrayListBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileDownloadService;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDocActivity extends BaseWatcherActivity {
    
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private TextView right = null;
    /**
     * Default back label; initNavigationBar shows it unless backType is 1.
     */
    private String backStr = "云盘";
    /**
     * Default title; onCreate replaces it with the staff member's name before initNavigationBar
     * applies it, so that ordering must hold.
     */
    private String titleStr = "我的共享";
    private LayoutProportion lp = null;
    private RelativeLayout bodyView = null;
    
    private RelativeLayout bodyLayout = null;
    private RelativeLayout emptyPageLayout = null;
    private ListView mListView = null;
    private LinearLayout bottomLayout = null;
    private RelativeLayout downloadLayout = null;
    private RelativeLayout canceLayout = null;
    private RelativeLayout deleLayout = null;
    private TextView download = null;
    private TextView cancel = null;
    private TextView delete = null;
    /**
     * The same three bottom TextViews carry different labels and actions per list type; initBody
     * picks the labels and the click handlers branch on shareType.
     */
    private final String DOWNLOAD_STR = "下载";
    private final String SAVE_TO_YUN_STR = "存到云盘";
    private final String SHARE_CANCEL_STR = "取消共享";
    private final String SHARE_STR = "共享";
    private final String DELETE_STR = "删除";

    private ShareDocAdapter2 adapter = null;
    private ArrayList<FileBean> list = null;
    
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    private View empPage = null;
    
    private DownloadFileProgress downloadFileProgress = null;
    /**
     * Latest progress bean for each file id; DownloadFileProgress only adds or overwrites entries
     * and hands the whole map to the adapter.
     */
    private HashMap<String,FileBean> downloadingFiles = null;

    /**
     * Current selection as passed by the adapter callback, keyed by a string that the share path
     * also uses as the file id; read by all three batch buttons.
     */
    private HashMap<String,FileBean> seleFiles = null;
    /**
     * Folder trail reported by the adapter; an empty trail means the top level, which decides the
     * back key, the detail "unshareable" flag and whether cancel-share stays enabled.
     */
    private ArrayList<FileBean> filePath = null;
    /**
     * Folder currently displayed; onListenFolder updates it and SortHander drops server replies
     * whose folder differs from it.
     */
    private String folderId = "00000000000000000000000000000000";
    private String shareId;//同分享有关。分享人或者被分享人的id、、、
    /**
     * A value of 1 switches the back label to the profile text; the default is -1 when the extra
     * is absent.
     */
    private int backType;
    private ShareDocDbHelper dbHelpter = null;
    private LatelyFileDbHelper latelyHelper = null;
    private final int EDIT = 0;
    private final int CANCEL = 1;
    /**
     * Edit-mode flag mirrored by the right button text: EDIT shows "编辑" and hides the bottom bar,
     * CANCEL shows "取消" and shows it.
     */
    private int status = EDIT;
    /**
     * Operation codes passed to adapter.batchOpe so the adapter can update the list after a batch
     * action.
     */
    private final int BATCH_CANCEL_SHARE = 8;
    private final int BATCH_DELETE = 9;
    private final int BATCH_SHARE = 10;
    private final int BATCH_DOWNLOAD = 11;
    private final int BATCH_SAVE_YUN = 12;
    // 共享类型
    private int shareType = -1;
    /**
     * Only looked up for another person's share list; stays null for the user's own list, which
     * switches description texts to the "我的共享" form.
     */
    private Staff staff = null;
    /**
     * Request code for ShareDocSettingActivity; its result triggers the save-then-share chain in
     * onActivityResult.
     */
    private final int CODE_SHARE_SETTING = 2016;
    /**
     * Files picked by the share button in another person's list; rebuilt on each click and read
     * when ShareDocSettingActivity returns.
     */
    private ArrayList<FileBean> shareSetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate runs.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        // Both database helpers are per tenant, so share rows and recent-file rows stay scoped to
        // the current tenant.
        dbHelpter = CAMApp.getInstance().getShareDocDbHelper(CAMApp
                .getInstance().getTenant());
        latelyHelper = CAMApp.getInstance().getLatelyFileDbHelper(
                CAMApp.getInstance().getTenant());
        Intent intent = getIntent();
        shareId = intent.getStringExtra("shareId");
        backType = intent.getIntExtra("backType", -1);
        // Example: no extra gives shareType 4 with shareId set to self; an extra equal to self
        // also gives 4; any other id gives 1 and a staff lookup for the title.
        if (StringUtil.isEmpty(shareId)) {
            // 该地点限定为我的共享
            shareType = 4;
            shareId = CAMApp.getInstance().getSelfId();
        }else if(shareId.equals(CAMApp.getInstance().getSelfId())){
            // 自己的共享
            shareType = 4;
        }else{
            // 其他人共享的文档
            shareType = 1;
            // If the id is not in the staff map, or the name is empty, the title keeps its default
            // text.
            staff = CAMApp.getInstance()
                    .getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(shareId);
            String shareName = null;
            if (staff != null && !StringUtil.isEmpty(staff.getName())) {
                shareName = staff.getName();
                titleStr = shareName + "的共享";
            }
        }
        // Order matters: initNavigationBar finds views in this layout and loads lp, initBody uses
        // lp and body and creates the adapter, and listener() registers callbacks on that adapter.
        setContentView(R.layout.navigation_bar);
        initNavigationBar();
        initBody();
        downloadingFiles = new HashMap<String, FileBean>();
        listener();
        // The first load always reads the database for the starting folder; its SortHander then
        // triggers the server request.
        readDB(false, "00000000000000000000000000000000");
    }
    
    @Override
    protected void onResume() {
        // Registers the progress receiver and asks the server for the current folder directly,
        // without reading the database first, so returning from detail or download screens
        // refreshes the list.
        registerDownloadFileProgress();
        postLs(false,false,folderId);
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // The receiver is unregistered here, after being registered on every resume.
        unRegisterDownloadFileProgress();
        super.onDestroy();
    }
    
    private void listener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles edit mode; the adapter is told the new status after the switch so it can
                // show or hide its selection controls.
                switch (status) {
                    case EDIT:
                        // 点击编辑的时候，如果之前没有选择任何文件，底部还是变灰
                        right.setText("取消");
                        status = CANCEL;
                        bottomLayout.setVisibility(View.VISIBLE);
                        // Entering edit mode with no selection keeps the bottom buttons greyed out
                        // and unclickable.
                        if (seleFiles == null || seleFiles.size() == 0) {
                            textColorUncliclable();
                        }
                        break;
                    case CANCEL:
                        // Leaving edit mode clears the adapter's selection map.
                        if (adapter != null)
                            adapter.clearMap();
                        right.setText("编辑");
                        status = EDIT;
                        bottomLayout.setVisibility(View.GONE);
                        break;
                }
                adapter.setStatus(status);
            }
        });
        
        adapter.setShareCallBack(new ShareDocAdapter2.ShareCallBack() {

            @Override
            public void onListenSeleFiles(HashMap<String, FileBean> seleFiles) {
                if (seleFiles != null) {
                    ShareDocActivity.this.seleFiles = null;
                    ShareDocActivity.this.seleFiles = seleFiles;
                    // 判断是否能进行点击操作
                    if (seleFiles.size() == 0) {
                        textColorUncliclable();
                    } else {
                        textColorCliclable();
                        // A non-empty folder trail means the view is inside a subfolder, where
                        // cancel-share is disabled again for the user's own list.
                        if (filePath != null && filePath.size() > 0) {
                            // 子文件夹里面不能进行取消共享的操作
                            cancelShareColorUncliclable();
                        }
                    }
                }
            }

            @Override
            public void onListenFilePath(ArrayList<FileBean> filePath) {
                if (filePath != null) {
                    ShareDocActivity.this.filePath = filePath;
                }
            }

            @Override
            public void onListenDownloadingFile(FileBean file) {
                if (file != null) {
                    if (file.getStatus() == 4) {
                        String str = "文件" + file.getName() + "可直接查看，下载取消";
                        T.showShort(ShareDocActivity.this, str);
                        return;
                    }
                    if (latelyHelper != null) {
                        String description = null;
                        if (staff != null
                                && !StringUtil.isEmpty(staff.getName())) {
                            description = staff.getName() + "的共享";
                            file.setDescription(description);
                        } else {
                            description = "我的共享";
                            file.setDescription(description);
                        }
                        // The extend field is replaced wholly by this one-key JSON object holding
                        // the server time under "recenttime".
                        JSONObject jsonObject = new JSONObject();
                        try {
                            long currentTimeMillis = CAMApp.getServerTimeLong();
                            jsonObject.put("recenttime", currentTimeMillis);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        file.setOriName(file.getName());
                        file.setExtend(jsonObject.toString());
                        // 封装成 最近文档
                        file.setRecent(true);
                        // 等待下载中
                        file.setStatus(12);
                        file.setRunnableId(file.getId());
                        // 将文件封装成为最近文件
                        latelyHelper.replaceFile(file);
                    }
                    ArrayList<FileBean> waitDownloadFile = new ArrayList<FileBean>();
                    waitDownloadFile.add(file);
                    Intent intent = new Intent(ShareDocActivity.this,
                            FileDownloadService.class);
                    intent.putExtra("waitDownloadFile", waitDownloadFile);
                    intent.putExtra("isshare", true);
                    intent.putExtra("shareId", shareId);
                    intent.putExtra("shareType", shareType);
                    startService(intent);
                }
            }
            
            @Override
            public void onListenDetailFile(FileBean file) {
                // 区分是自己的共享还是别人的共享
                if (!shareId.equals(CAMApp.getInstance().getSelfId())) {
                    Intent intent = new Intent(ShareDocActivity.this,
                            OtherFileDetailActivity.class);
                    intent.putExtra("lastActivity", 3);
                    CAMLog.e("msort", "jump type=" + file.getType());
                    intent.putExtra("extra_file_bean",
                            file);
                    intent.putExtra("shareId",shareId);
                    intent.putExtra("shareType",shareType);
                    intent.putExtra("isshare",true);//标记是否是共享列表来的、这种列表目前是他人共享列表或者我的共享列表
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ShareDocActivity.this,
                            YunFileDetailActivity.class);
                    String backStr = "我的共享";
                    if(filePath != null){
                        boolean unshareable = filePath.size() <= 0;
                        intent.putExtra("unshareable", unshareable);
                    }
                    intent.putExtra("isFromMyShareFile",
                            true);
                    intent.putExtra("extra_file_bean",
                            file);
                    intent.putExtra("backStr",
                            backStr);
                    startActivity(intent);
                }
            }
            
            @Override
            public void onListenFolder(FileBean fileBean, boolean isBackLastFolder) {
                if (fileBean != null){
                    folderId = fileBean.getId();
                    readDB(isBackLastFolder,fileBean.getId());
                }
            }
        });
        canceLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                resetStatus();
                if (seleFiles == null || seleFiles.size() == 0)
                    return;
                if (shareType == 4) {
                    JSONArray recids = new JSONArray();
                    ArrayList<String> shareIds = new ArrayList<String>();
                    Set<Entry<String, FileBean>> entrys = seleFiles.entrySet();
                    for (Iterator<Entry<String, FileBean>> iter = entrys
                            .iterator(); iter.hasNext();) {
                        Entry<String, FileBean> entry = (Entry<String, FileBean>) iter
                                .next();
                        String key = entry.getKey();
                        if (!StringUtil.isEmpty(key)) {
                            FileBean bean = seleFiles.get(key);
                            // Beans without an id are skipped, so they are neither sent nor
                            // deleted locally.
                            if (bean != null && !StringUtil.isEmpty(bean.getId())) {
                                recids.put(bean.getId());
                                shareIds.add(bean.getId());
                            }
                        }
                    }
                    DocumentHttp.post(ShareDocActivity.this, new shareCancelHander(shareIds), recids,
                            4, -1, null);
                    progressbar.setVisibility(View.VISIBLE);
                } else {
                    // 存到云盘
                    Set<Entry<String, FileBean>> entrys = seleFiles.entrySet();
                    for (Iterator<Entry<String, FileBean>> iter = entrys.iterator(); iter.hasNext();) {
                        Entry<String, FileBean> entry = (Entry<String, FileBean>) iter.next();
                        String key = entry.getKey();
                        if (!StringUtil.isEmpty(key)) {
                            FileBean bean = seleFiles.get(key);
                            // Each file gets its own DocumentHttp call; the progress overlay is
                            // hidden by whichever YunHandler reply arrives first.
                            bean.setDescription(SAVE_TO_YUN_STR);
                            DocumentHttp.post(ShareDocActivity.this, new YunHandler(bean), bean.getOssid(),
                                    bean.getName(), bean.getTarFolderId());
                            progressbar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                resetStatus();
                if (seleFiles == null || seleFiles.size() == 0)
                    return;
                ArrayList<FileBean> fileBeanList = new ArrayList<FileBean>();
                String str = null;
                // 包含“直接下载”状态的文件列表
                ArrayList<FileBean> directlyDownloadfileList = new ArrayList<FileBean>();
                Set<Entry<String, FileBean>> entrys = seleFiles.entrySet();
                for (Iterator<Entry<String, FileBean>> iter = entrys.iterator(); iter.hasNext();) {
                    Entry<String, FileBean> entry = (Entry<String, FileBean>) iter.next();
                    String key = entry.getKey();
                    if (!StringUtil.isEmpty(key)) {
                        FileBean file = seleFiles.get(key);
                        if (file == null)
                            continue;
                        // 可直接查看的文件
                        if (file.getStatus() == 4) {
                            directlyDownloadfileList.add(file);
                            continue;
                        }
                        // 已在等待下载中的文件不再加入
                        if (file.getStatus() == 12)
                            continue;
                        if (staff != null
                                && !StringUtil.isEmpty(staff.getName())) {
                            // The batch path uses a "来自…的共享" description, unlike the single-file
                            // path.
                            str = "来自" + staff.getName() + "的共享";
                            file.setDescription(str);
                        } else {
                            str = "来自我的共享";
                            file.setDescription(str);
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            long currentTimeMillis = CAMApp.getServerTimeLong();
                            jsonObject.put("recenttime", currentTimeMillis);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        file.setExtend(jsonObject.toString());
                        file.setOriName(file.getName());
                        // 封装成 最近文档
                        file.setRecent(true);
                        // 等待下载中
                        file.setStatus(12);
                        fileBeanList.add(file);
                    }
                }
                // The service is started only when at least one file needs queuing; all queued
                // files are written to the recent-files database in one call first.
                if(fileBeanList.size() > 0){
                    if(latelyHelper != null)
                        latelyHelper.replaceFile(fileBeanList);
                    Intent intent = new Intent(ShareDocActivity.this,
                            FileDownloadService.class);
                    intent.putExtra("waitDownloadFile", fileBeanList);
                    intent.putExtra("isshare", true);
                    intent.putExtra("shareId", shareId);
                    intent.putExtra("shareType", shareType);
                    startService(intent);
                }
                // The adapter is always told about the download batch, even when nothing was
                // queued.
                if(adapter != null)
                    adapter.batchOpe(BATCH_DOWNLOAD, false);
            }
        });
        deleLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                resetStatus();
                ArrayList<String> shareIds = new ArrayList<String>();
                // 删除集合
                if (seleFiles == null || seleFiles.size() == 0)
                    return;
                // A new list on each click drops any earlier pending selection.
                shareSetList = new ArrayList<FileBean>();
                JSONArray shareArr = new JSONArray();
                ArrayList<String> recids = new ArrayList<String>();
                Set<Entry<String, FileBean>> entrys = seleFiles.entrySet();
                for (Iterator<Entry<String, FileBean>> iter = entrys.iterator(); iter.hasNext();) {
                    Entry<String, FileBean> entry = (Entry<String, FileBean>) iter.next();
                    String key = entry.getKey();
                    if (!StringUtil.isEmpty(key)) {
                        FileBean file = seleFiles.get(key);
                        if(file == null)
                            continue;
                        if (shareType == 4) {
                            //这里注意是recid!!!!
                            if(StringUtil.isEmpty(file.getId()))
                                continue;
                            shareArr.put(file.getId());
                        } else {
                            // 他人的共享列表点击共享、先存到云盘再共享
                            shareIds.add(key);
                            shareSetList.add(file);
                        }
                    }
                }
                if (shareType == 4) {
                    DocumentHttp.post(ShareDocActivity.this, new deleHandler(), shareArr, 2, -1, null);
                } else {
                    Intent intent = new Intent(ShareDocActivity.this,ShareDocSettingActivity.class);
                    startActivityForResult(intent, CODE_SHARE_SETTING);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
        case CODE_SHARE_SETTING:
            if (data != null) {
                progressbar.setVisibility(View.VISIBLE);
                JSONArray groups = null;
                // Only acl types 1 and 2 read the "groups" JSON string; other types, or a string
                // that fails to parse, leave groups null.
                int aclType = data.getIntExtra("acltype", -1);
                if (aclType == 1
                        || aclType == 2) {
                    String users = data.getStringExtra("groups");
                    if (!StringUtil.isEmpty(users)) {
                        try {
                            groups = new JSONArray(users);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Each file is first saved to the user's cloud. The addToMyShare flag makes its
                // YunHandler post the share request with this aclType and groups once the save
                // succeeds. Files without an id are skipped.
                for (int i = 0; i < shareSetList.size(); i++) {
                    FileBean file = shareSetList.get(i);
                    if (file == null || StringUtil.isEmpty(file.getId()))
                        continue;
                    file.setDescription("存到共享");
                    file.setAddToMyShare(true);
                    // 先存到云盘，成功后在YunHandler中再共享
                    DocumentHttp.post(ShareDocActivity.this,
                            new YunHandler(file, aclType, groups),
                            file.getOssid(), file.getName(),
                            file.getTarFolderId());
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Builds the list body, the empty page and the progress overlay, and creates the adapter; it
     * needs lp and body from initNavigationBar.
     */
    private void initBody(){
        LayoutInflater mInflater = LayoutInflater.from(this);
        bodyView = (RelativeLayout) mInflater.inflate(R.layout.body_sharedoc,
                null);
        emptyPageLayout = (RelativeLayout) bodyView
                .findViewById(R.id.share_doc_empty_layout);
        mListView = (ListView) bodyView
                .findViewById(R.id.share_doc_file_list);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
        bottomLayout = (LinearLayout) bodyView
                .findViewById(R.id.share_doc_bottom_layout);
        download = (TextView) bodyView
                .findViewById(R.id.share_doc_download);
        cancel = (TextView) bodyView.findViewById(R.id.share_doc_cancel);
        delete = (TextView) bodyView.findViewById(R.id.share_doc_delete);
        downloadLayout = (RelativeLayout) bodyView
                .findViewById(R.id.share_doc_download_layout);
        canceLayout = (RelativeLayout) bodyView
                .findViewById(R.id.share_doc_cancel_layout);
        deleLayout = (RelativeLayout) bodyView
                .findViewById(R.id.share_doc_delete_layout);
        // 他人的共享列表、有下载、存到自己的云盘、共享
        if (StringUtil.isEmpty(shareId)
                || !shareId.equals(CAMApp.getInstance().getSelfId())) {
            download.setText(DOWNLOAD_STR);
            cancel.setText(SAVE_TO_YUN_STR);
            delete.setText(SHARE_STR);
        } else {
            download.setText(DOWNLOAD_STR);
            cancel.setText(SHARE_CANCEL_STR);
            delete.setText(DELETE_STR);
            // 如果是自己操作自己，不用有共享按钮
            deleLayout.setVisibility(View.GONE);
        }
        body.addView(bodyView);
        
        empPage = (RelativeLayout) mInflater.inflate(R.layout.body_no_data, null);
        LinearLayout heightLayout = (LinearLayout) empPage
                .findViewById(R.id.body_no_data_height);
        ImageView imgv = (ImageView) empPage
                .findViewById(R.id.body_no_data_icon);
        TextView textv = (TextView) empPage
                .findViewById(R.id.body_no_data_text);
        // The spacer sets the icon position from the layout proportions. Example: layoutH 1000,
        // itemH 100 and face 50 give 500 - (100 + 100) / 2 = 400 pixels, with width 100.
        heightLayout.getLayoutParams().height = lp.layoutH/2 - (lp.itemH+lp.face*2)/2;
        heightLayout.getLayoutParams().width = lp.face*2;
        // Icon height is 2.3 face units and width keeps a 39:29 ratio. Example: face 50 gives
        // height 115 and width (int)(115 * 39 / 29) = 154.
        imgv.getLayoutParams().height = (int)(2.3*lp.face);
        imgv.getLayoutParams().width = (int)(2.3*lp.face*39/29);
        emptyPageLayout.addView(empPage);
        
        // The progress overlay is added to the root layout at full screen height; handlers show
        // and hide it around server requests.
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progressbar_file, null);
        ProgressBar pbar = (ProgressBar) progressbar
                .findViewById(R.id.progressbar);
        Helper.setProgressFor6(pbar);
        pbLayout = (RelativeLayout) progressbar
                .findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
        
        bottomLayout.getLayoutParams().height = lp.more_item_otherH;
        
        // The share type is given to the adapter before it is attached to the list view.
        list = new ArrayList<FileBean>();
        adapter = new ShareDocAdapter2(this, mListView);
        adapter.setShareType(shareType);
        mListView.setAdapter(adapter);
    }
    
    private void initNavigationBar(){
        // lp is loaded here and used later by initBody, so this method must run first.
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        right = (TextView) findViewById(R.id.navigation_right_text);
        
        rightLayout.setVisibility(View.VISIBLE);
        
        title.setText(titleStr);
        backText.setText(backStr);
        // backType 1 replaces the back label with the profile text.
        if (backType == 1) {
            backText.setText("个人资料");
        }else{
            backText.setText(backStr);
        }
        right.setText("编辑");
        
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
        // The title width is twice the proportion's title width so longer names such as "某某的共享"
        // fit.
        title.getLayoutParams().width = lp.titleW * 2;
    }
    
    /**
     * Leaves edit mode and hides the bottom bar; the batch handlers call this first and then still
     * read seleFiles.
     */
    private void resetStatus() {
        right.setText("编辑");
        status = EDIT;
        bottomLayout.setVisibility(View.GONE);
        if (adapter != null)
            adapter.setStatus(status);
    }
    
    private void registerDownloadFileProgress() {
        // Listens for the "file_progress_intent_filter" broadcast action carrying a FileBean under
        // "extra_file_bean".
        IntentFilter filter = new IntentFilter("file_progress_intent_filter");
        downloadFileProgress = getDownloadFileReceiver();
        registerReceiver(downloadFileProgress, filter);
    }

    private void unRegisterDownloadFileProgress(){
        if(downloadFileProgress != null)
            unregisterReceiver(downloadFileProgress);
    }
    
    /**
     * Creates the receiver once and reuses it, so each onResume registers the same instance.
     */
    private DownloadFileProgress getDownloadFileReceiver() {
        if (downloadFileProgress == null) {
            downloadFileProgress = new DownloadFileProgress();
        }
        return downloadFileProgress;
    }
    
    /**
     * 去服务器取数据
     */
    private void postLs(boolean isBackLastFolder,boolean isPickFile,String fid) {
        CAMLog.i("mcloud", "postLs folderId=" + fid);
        // 根目录请求时传空串
        String postFid = fid;
        if (FileUtil.isRootFile(fid)) {
            postFid = "";
        }
        DocumentHttp.post(this, new CloudHandler(fid, isBackLastFolder), 1,
                isPickFile, postFid, shareId, null);
    }
    
    /**
     * 去数据库取数
     */
    private void readDB(boolean isBackLastFolder,String folderId) {
        CAMLog.i("mcloud", "readDB folderId=" + folderId);
        ShareSelectAllFilesAsyncTask task = new ShareSelectAllFilesAsyncTask(
                new DBHandler(isBackLastFolder, folderId), shareType,shareId,folderId);
        task.execute(0);
    }
    
    private class deleHandler extends Handler{
        
        @Override
        public void handleMessage(Message msg) {
            boolean success = false;
            if (msg != null && msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                if (Helper.check(jo)) {
                    T.showShort(ShareDocActivity.this, "删除成功");
                    success = true;
                } else {
                    String str = jo.optString("explanation");
                    if (!StringUtil.isEmpty(str))
                        T.showShort(ShareDocActivity.this, str);
                }
            }
            adapter.batchOpe(BATCH_DELETE, success);
        }
    }
    
    private class shareCancelHander extends Handler {
        private ArrayList<String> ids;

        public shareCancelHander(ArrayList<String> ids) {
            this.ids = ids;
        }

        /**
         * On success, every cancelled id is removed from the local share database for this shareId
         * and shareType. The adapter then updates the list, and the empty page follows the number
         * of files left.
         */
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            boolean success = false;
            if (msg != null && msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                if (Helper.check(jo)) {
                    T.showShort(ShareDocActivity.this, "取消共享成功");
                    success = true;
                    // 关键在于， 不能简单删除 ds_share，最好取到recid来删除
                    if (ids != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            if (!StringUtil.isEmpty(ids.get(i))
                                    && dbHelpter != null) {
                                dbHelpter.deleteFile(ids.get(i), shareId, shareType);
                            }
                        }
                    }
                } else {
                    String str = jo.optString("explanation");
                    if (!StringUtil.isEmpty(str))
                        T.showShort(ShareDocActivity.this, str);
                }
            }
            if (adapter != null) {
                adapter.batchOpe(BATCH_CANCEL_SHARE, success);
                if (adapter.getFileList().size() == 0) {
                    emptyPageLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyPageLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Handles the save-to-cloud reply for one file; when the file carries addToMyShare, it goes on
     * to share the new cloud copy.
     */
    private class YunHandler extends Handler {
        private FileBean aliFile;
        private int aclType;
        private JSONArray groups;

        /**
         * Plain save: aclType stays 0 and groups stays null, which is fine because they are used
         * only when addToMyShare is set.
         */
        public YunHandler(FileBean aliFile) {
            this.aliFile = aliFile;
        }

        public YunHandler(FileBean aliFile, int aclType, JSONArray groups) {
            this.aliFile = aliFile;
            this.aclType = aclType;
            this.groups = groups;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressbar.setVisibility(View.GONE);
            if(msg == null || msg.obj == null)
                return;
            JSONObject jo = (JSONObject)msg.obj;
            if (jo == null)
                return;
            // On success, the bean takes the server's new file id, name and creation time and is
            // stored as recent. The old name is kept for user messages, because the server name
            // may differ.
            if (Helper.check(jo)) {
                String recid = jo.optString("fileid");
                String name = jo.optString("name");
                long date = jo.optLong("createtime");
                
                aliFile.setId(recid);
                aliFile.setRecent(true);
                aliFile.setYun(true);
                aliFile.setDate(date);
                String tempStr = aliFile.getName();
                aliFile.setName(name);
                
                latelyHelper.replaceFile(aliFile);
                // Sharing needs the new recid, so the share request is sent only here, after the
                // save has succeeded, with code 3 and the chosen acl and groups.
                if (aliFile.isAddToMyShare()) {
                    JSONArray array = new JSONArray();
                    array.put(recid);
                    DocumentHttp.post(ShareDocActivity.this, new AddToMyShareHandler(aliFile,tempStr),
                            array, 3,
                            aclType, groups);
                    progressbar.setVisibility(View.VISIBLE);
                } else {
                    T.showLong(CAMApp.getInstance(), "文件“" + tempStr
                            + "”已存到我的云盘");
                }
            } else {
                // The failure message depends on whether the save was the first step of a share.
                if (aliFile.isAddToMyShare()) {
                    T.showLong(CAMApp.getInstance(), "文件“"
                            + aliFile.getName() + "”共享失败");
                } else {
                    T.showLong(CAMApp.getInstance(), "文件“"
                            + aliFile.getName() + "”存到云盘失败");
                }
                String str = jo.optString("explanation");
                if (str != null) {
                    T.showShort(CAMApp.getInstance(), str);
                }
            }
        }
    }
    
    private class AddToMyShareHandler extends Handler {
        private FileBean aliFile;
        private String oldName;

        public AddToMyShareHandler(FileBean aliFile,String oldName) {
            this.aliFile = aliFile;
            this.oldName = oldName;
        }

        /**
         * Handles the share reply; replies that are not JSON objects are ignored.
         */
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            if(msg == null || msg.obj == null)
                return;
            if(!(msg.obj instanceof JSONObject))
                return;
            JSONObject jo = (JSONObject)msg.obj;
            if (jo == null)
                return;
            if (Helper.check(jo)) {
                T.showLong(CAMApp.getInstance(), "文件“" + oldName + "”共享成功");
                // On success, the recent-files row under the new cloud id is marked as shared.
                if (latelyHelper != null) {
                    latelyHelper.updateFileIsShare(aliFile.getId(), true);
                }
            } else {
                if (aliFile != null) {
                    T.showLong(CAMApp.getInstance(), "文件“" + oldName
                            + "”共享失败");
                }
                String str = jo.optString("explanation");
                T.showShort(CAMApp.getInstance(), str);
            }
        }
    }

    private class DownloadFileProgress extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileBean fileBean = (FileBean) intent
                    .getSerializableExtra("extra_file_bean");
            if (fileBean != null) {
                if(downloadingFiles == null) {
                    return;
                }
                downloadingFiles.put(fileBean.getId(), fileBean);
                // 注意：此处对于很多文件、同时传递HashMap造成的性能消耗、需要注意
                adapter.setDownloadingFiles(downloadingFiles);

                if (fileBean.getStatus() != 12) {
                    if (dbHelpter != null) {
                        dbHelpter.updateFileStatus(fileBean.getId(),
                                fileBean.getStatus(), shareId, shareType);
                        dbHelpter.replaceFile(fileBean, shareId, shareType);
                    }
                    if (latelyHelper != null) {
                        fileBean.setDate(CAMApp.getServerTimeLong());
                        latelyHelper.replaceFile(fileBean);
                    }
                    // 通知界面刷新
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Receives sorted lists from both the database path and the server path; isFromDB selects
     * which branch runs.
     */
    private class SortHander extends Handler {
        private boolean isBackLastFolder;
        private ArrayList<FileBean> mList;
        private boolean isFromDB;
        private String folderId;

        public SortHander(boolean isBackLastFolder, boolean isFromDB,
                String folderId, ArrayList<FileBean> list) {
            this.isBackLastFolder = isBackLastFolder;
            this.mList = list;
            this.isFromDB = isFromDB;
            this.folderId = folderId;
        }

        public void handleMessage(Message msg) {
            // Only msg.what 0 with a list is handled; the empty page is toggled before the folder
            // check, so a stale server reply still changes it.
            if (msg != null && msg.what == 0 && mList != null) {
                if (mList.size() == 0) {
                    emptyPageLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyPageLayout.setVisibility(View.GONE);
                }
                // The database list is shown at once, then the server is asked for the same folder
                // with the same back flag, which chains the cached view to the fresh one.
                if (isFromDB) {
                    if (adapter != null) {
                        CAMLog.i("mcloud", "sort mlist="+mList.size());
                        adapter.setList(mList,isBackLastFolder);
                    }
                    // 数据库的操作完了，去服务器取数据
                    postLs(isBackLastFolder,false,folderId);
                } else {
                    // 只处理当前所在文件夹的结果
                    if (adapter != null && folderId.equals(ShareDocActivity.this.folderId)) {
                        CAMLog.i("mcloud", "isEqual="+FileUtil.isEqual(mList, adapter.getList()));
                        // The server list replaces the adapter list only when FileUtil.isEqual
                        // reports a difference, and ShareUpdateFilesAsyncTask then merges it into
                        // the database; identical lists cause no redraw or write.
                        if (!FileUtil.isEqual(mList, adapter.getList())) {
                            adapter.setList(mList,false);
                            // 有需要融合
                            ShareUpdateFilesAsyncTask task = new ShareUpdateFilesAsyncTask(
                                    folderId, mList, shareType, shareId);
                            task.execute(0);
                        }
                    }
                }
            }
        }
    }
    
    private class CloudHandler extends Handler{
        private String folderId;
        private boolean isBackLastFolder;
        
        public CloudHandler(String folderId,boolean isBackLastFolder){
            this.folderId = folderId;
            this.isBackLastFolder = isBackLastFolder;
        }
        
        @Override
        public void handleMessage(Message msg) {
            if(msg == null || msg.obj == null)
                return;
            JSONObject jo = (JSONObject) msg.obj;
            if(jo == null)
                return;
            if (Helper.check(jo)) {
                JSONArray ja = jo.optJSONArray("files");
                if (ja == null)
                    return;
                ArrayList<FileBean> list = new ArrayList<FileBean>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject j = ja.optJSONObject(i);
                    if (j == null)
                        continue;
                    FileBean fb = new FileBean();
                    String ossId = j.optString("ossid");
                    String recid = j.optString("fileid");
                    String parent = j.optString("parent");
                    fb.setId(recid);
                    fb.setParent(parent);
                    // A blank parent falls back to the default folder id used by onCreate.
                    if(StringUtil.isEmpty(fb.getParent()))
                        fb.setParent("00000000000000000000000000000000");

                    // 根据共享类型区分自己的文件和他人的文件
                    if(shareType == 4){
                        fb.setType(2);
                    }else if(shareType == 1){
                        fb.setType(3);
                    }
                    fb.setOssid(ossId);
                    String name = j.optString("name");
                    CAMLog.e("clouddir", "CloudHandler name="+name+" parent="+fb.getParent());
                    fb.setName(name);
                    long size = j.optLong("size");
                    fb.setSize(size);
                    boolean isdirectory = j
                            .optBoolean("isfolder");
                    fb.setDirectory(isdirectory);
                    long date = j.optLong("createtime");
                    fb.setDate(date);


                    // Status comes from the recent-files database by recid; -1 means no record,
                    // which maps to status 5.
                    if (latelyHelper != null && !StringUtil.isEmpty(recid) ) {
                        // 根据最近文件记录设置状态
                        int status = latelyHelper.getStatusByRecid(fb.getId());
                        if (status == -1) {// 代表没有收藏过，应该是 未下载态
                            fb.setStatus(5);
                        } else {
                            fb.setStatus(status);
                        }
                    }
                    // Another person's list reads the shared flag from the local share database;
                    // the user's own list takes the server's "isshare" value.
                    if (dbHelpter != null && !StringUtil.isEmpty(recid)) {
                        if(shareType == 1){
                            fb.setShared(dbHelpter.getMyShareByRecid(fb.getId(),shareId,shareType));
                        }else if(shareType == 4){
                            fb.setShared(j.optBoolean("isshare"));
                        }
                    }
                    
                    fb.setRunnableId(recid);
                    // A pinyin form of the name is stored for sorting; empty names are left
                    // without one.
                    if (!StringUtil.isEmpty(name)) {
                        fb.setPhonetic(PinYin.transform(name));
                    }

                    // The extend JSON holds only the ossid here, unlike the download paths, which
                    // store "recenttime".
                    JSONObject extendjo = new JSONObject();
                    try {
                        extendjo.put("ossid", fb.getOssid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fb.setExtend(extendjo.toString());
                    list.add(fb);
                }
                SortFilebeanAsyncTask task = new SortFilebeanAsyncTask(
                        new SortHander(isBackLastFolder, false, folderId, list), list);
                task.execute(0);
            } else {
                String str = jo.optString("explanation");
                if(str != null)
                    T.showShort(ShareDocActivity.this, str);
            }
        }
    }
    
    private class DBHandler extends Handler {
        private boolean isBackLastFolder;
        private String folderId;
        
        public DBHandler(boolean isBackLastFolder,String folderId) {
            this.isBackLastFolder = isBackLastFolder;
            this.folderId = folderId;
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                ArrayListBean arrayList = (ArrayListBean) msg.obj;
                if (arrayList == null)
                    return;
                ArrayList<FileBean> list = (ArrayList<FileBean>) arrayList
                        .getList();
                if (list != null) {
                    SortFilebeanAsyncTask task = new SortFilebeanAsyncTask(new SortHander(isBackLastFolder,true,folderId,list), list);
                    // 不再做是否编辑的判断
                    task.execute(0);
                    CAMLog.i("mcloud", "---DBHandler---");
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back inside a subfolder goes through adapter.getLastFolder instead of closing; with no
        // trail, or an empty one, the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filePath == null) {
                finish();
                return true;
            } else {
                if (filePath.size() == 0) {
                    finish();
                    return true;
                } else {
                    adapter.getLastFolder();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 选择了文件时，底部按钮变为可点
     */
    private void textColorCliclable() {
        download.setTextColor(-14049796);
        cancel.setTextColor(-14049796);
        if (shareType == 4) {
            // 我的共享列表是“删除”
            delete.setTextColor(-1096846);
        } else {
            // 其他人的是“共享”
            delete.setTextColor(-14049796);
        }
        downloadLayout.setClickable(true);
        canceLayout.setClickable(true);
        deleLayout.setClickable(true);
    }
    
    /**
     * 没有选择文件时，底部按钮置为不可点
     */
    private void textColorUncliclable() {
        download.setTextColor(-4408132);
        cancel.setTextColor(-4408132);
        delete.setTextColor(-4408132);
        downloadLayout.setClickable(false);
        canceLayout.setClickable(false);
        deleLayout.setClickable(false);
    }
    
    /**
     * 在子文件夹中时，“取消共享”置为不可点
     */
    private void cancelShareColorUncliclable() {
        if (shareType == 4) {
            cancel.setTextColor(-4408132);
            canceLayout.setClickable(false);
        }
    }
    
}
