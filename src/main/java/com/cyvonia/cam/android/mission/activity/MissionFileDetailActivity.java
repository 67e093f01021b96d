/*
 * Drives the detail screen for one mission file. It chooses which actions to offer from the file's
 * status and starts transfers or save and share requests. onCreate reads the launch extras and
 * calls setView, which uses the upload-side or the download-side button wiring depending on
 * whether FileUtil reports the file as not on the server. Listeners start upload or download
 * services, or post DocumentHttp requests whose Handler callbacks update mFileBean, the
 * recent-files database and the buttons. Share actions first open ShareDocSettingActivity and
 * resume in onActivityResult. A broadcast receiver registered for the screen's lifetime replaces
 * mFileBean with transfer progress, and leaving the screen returns the bean, position and flags to
 * the caller.
 */
package com.cyvonia.cam.android.mission.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.cyvonia.cam.android.mission.service.MissionFileDownloadService;
import com.cyvonia.cam.android.mission.service.MissionFileUploadService;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.FileDetailBaseActivity;
import com.cyvonia.cam.android.phone.activity.ShareDocSettingActivity;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionFileDetailActivity extends FileDetailBaseActivity
{
    /**
     * Read from "extra_isadd". When true, a successful cloud save replaces mFileBean with the new
     * cloud record, and the save and share buttons may be hidden for cloud files. It is echoed
     * back in whenback.
     */
    private boolean isAdd;
    
    /**
     * Only a creator is shown the delete button, both in setView and when showButton restores the
     * buttons.
     */
    private boolean isCreator;
    
    /**
     * Defaults to -1 when the caller passes no position. It is returned unchanged in whenback.
     */
    private int position;
    
    private String oldFileId;
    
    /**
     * Created lazily by getFileProReceiver, registered in onCreate and unregistered in onDestroy.
     */
    private GetFileProReceiver mFileProReceiver;
    
    /**
     * These two request codes tell onActivityResult which share-settings flow is returning:
     * re-upload of a local file, or save of a server file.
     */
    private final int CODE_SHARE_SETTING_REUPLOAD = 2016;
    private final int CODE_SHARE_SETTING_SAVE_ALI_FILE = 2017;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        // mFileBean is not assigned in this class before the null check below, so it must already
        // be set by the superclass call here.
        super.onCreate(savedInstanceState);
        
        setlistener(new BackListener());
        // Every extra has a default, so a caller that omits one gets false, -1 or null rather than
        // an exception.
        isAdd = intent.getBooleanExtra("extra_isadd", false);
        isCreator = intent.getBooleanExtra("extra_iscreator", false);
        position = intent.getIntExtra("extra_position", -1);
        oldFileId = intent.getStringExtra("extra_old_fileid");
        // Without a bean there is nothing to show, so the screen closes instead of building
        // buttons.
        if(mFileBean == null)
        {
            finish();
        }
        else
        {
            setView();
        }
        
        // The receiver is registered even when finish() was called above, so onDestroy always has
        // a matching registration to remove.
        registerFileProReceiver();
    }
    
    protected void onResume()
    {
        super.onResume();
        
    }
    
    protected void onPause()
    {
        super.onPause();
    }
    
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering here stops progress broadcasts from touching views after the screen is
        // gone.
        unRegisterFileProReceiver();
    }
    
    /**
     * 隐藏操作按钮
     */
    private void hideButton()
    {
        // Swaps every action button for the progress and cancel layout. It is called whenever a
        // transfer starts or the status reports one in progress. showButton reverses it.
        updBtn.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        shareBtnOhter.setVisibility(View.GONE);
        delBtn.setVisibility(View.GONE);
        proAndCancelLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示操作按钮
     */
    private void showButton()
    {
        // Restores the action buttons after a transfer stops, but the delete button only comes
        // back for creators.
        proAndCancelLayout.setVisibility(View.GONE);
        updBtn.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtnOhter.setVisibility(View.VISIBLE);
        if(isCreator)
        {
            delBtn.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 初始化界面
     */
    private void setView()
    {
        // setView is called again after share success, cancel and receiver updates. Each call
        // reassigns the listeners with setOnClickListener, so handlers replace earlier ones
        // instead of piling up.
        if(isCreator)
        {
            delBtn.setVisibility(View.VISIBLE);
            delBtn.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Delete only returns to the caller with isDeleted set to true. No delete
                    // request is made on this screen.
                    whenback(true);
                }
            });
        }
        
        setFileName();
        
        //未在服务器上的文件显示上传按钮
        if(FileUtil.isNotOnALiServer(mFileBean.getStatus()))
        {
            // Upload-side wiring. The cancel button built here passes true, so a cancelled
            // transfer is marked with status 7.
            setUpBtn();
            
            cancelLayout.setOnClickListener(new CancelProListener(true));
        }
        else
        {
            // Download-side wiring. Here a cancel marks the file with status 8.
            setDownBtn();
            
            cancelLayout.setOnClickListener(new CancelProListener(false));
            
            // Save and share for files already on the server both use SaveAliFileListener. The
            // share variant detours through the share settings screen.
            saveBtn.setOnClickListener(new SaveAliFileListener(false));
            shareBtn.setOnClickListener(new SaveAliFileListener(true));
        }
        
        // A cloud file opened in add mode gets no save button.
        if(isAdd && mFileBean.isYun())
        {
            //存云盘
            saveBtn.setVisibility(View.GONE);
        }
        
        // The share label is reset on every call, since other paths may relabel or hide the
        // button.
        setBtnText(shareBtn, "共享");
        
        //已共享
        if(isAdd && mFileBean.isYun() && mFileBean.isShared())
        {
            // A shared cloud file in add mode also loses the share button. AddToMyShareHandler
            // marks the bean as shared and calls setView, which is how the button disappears after
            // a share succeeds.
            shareBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置上传按钮
     */
    private void setUpBtn()
    {
        // Upload actions are only wired while the local copy still exists. Save and share
        // re-upload from that path through ReUploadListener.
        if(OpenFileUtil.isExist(mFileBean))
        {
            saveBtn.setOnClickListener(new ReUploadListener(false));
            shareBtn.setOnClickListener(new ReUploadListener(true));
            // FileUtil.getFileOpeType maps the status to an operation type. 11 wires opening, 12
            // wires a resume, 13 shows progress, and any other value leaves the buttons unchanged.
            switch(FileUtil.getFileOpeType(mFileBean.getStatus()))
            {
            //文件可被其他应用打开
                case 11:
                    setBtnText(updBtn, "查看");
                    updBtn.setOnClickListener(new OpenWithOtherApp());
                    break;
                //文件可重新上传
                case 12:
                    // Type 5 resumes through MissionFileUploadService. Other types with status 0
                    // are only opened. All remaining types re-upload with the share flag already
                    // stored on the bean.
                    if(mFileBean.getType() == 5)
                    { //微件资源文件
                        setBtnText(updBtn, "恢复上传");
                        updBtn.setOnClickListener(new ReUploadMissionListener());
                    }
                    else
                    {
                        if(mFileBean.getStatus() == 0)
                        {
                            setBtnText(updBtn, "查看");
                            updBtn.setOnClickListener(new OpenWithOtherApp());
                        }
                        else
                        {
                            setBtnText(updBtn, "恢复上传");
                            updBtn.setOnClickListener(new ReUploadListener(mFileBean.isAddToMyShare()));
                        }
                    }
                    
                    break;
                //传输中，隐藏按钮显示进度
                case 13:
                    hideButton();
                    break;
                default:
                    break;
            }
        }
        else
        {
            // With no local copy, no upload listener is wired. The bean's status and the
            // recent-files row are changed before the user is warned.
            mFileBean.setStatus(3);
            lateDbHelper.updateFileStatus(mFileBean.getId(),
                    0);
            T.showLong(CAMApp.getInstance(),
                    "文件可能被重命名、移动或删除");
        }
    }
    
    /**
     * 设置下载按钮
     */
    private void setDownBtn()
    {
        CAMLog.e("msort", "setDownBtn Status=" + mFileBean.getStatus());
        // Status 0 only relabels updBtn. Every other status goes through the operation type below.
        if(mFileBean.getStatus() == 0)
        {
            setBtnText(updBtn, "下载原文件");
            
        }
        else
        {
            int fileOptype = FileUtil.getFileOpeType(mFileBean.getStatus());
            // If the mapped type is 11 but the local file is missing, the type is downgraded in
            // memory and in the database. For example, a deleted local copy turns type 11 into
            // status 5 and type 14, so the button offers a fresh download through
            // DownloadFileListener.
            if(fileOptype == 11)
            {
                //文件不存在
                if(!OpenFileUtil.isExist(mFileBean))
                {
                    //状态转为需下载原文件
                    mFileBean.setStatus(5);
                    fileOptype = 14;
                    //同步至数据库
                    lateDbHelper.updateFileStatus(mFileBean.getId(),
                            5);
                }
            }
            switch(fileOptype)
            {
            //文件可被其他应用打开
                case 11:
                    setBtnText(updBtn, "查看");
                    updBtn.setOnClickListener(new OpenWithOtherApp());
                    break;
                //文件可重新下载
                case 12:
                    setBtnText(updBtn, "恢复下载");
                    updBtn.setOnClickListener(new DownloadFileListener());
                    break;
                //传输中，隐藏按钮显示进度
                case 13:
                    hideButton();
                    break;
                
                //下载原文件
                case 14:
                    setBtnText(updBtn, "下载原文件");
                    updBtn.setOnClickListener(new DownloadFileListener());
                    break;
                default:
                    break;
            }
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled settings screen returns here before the overlay is raised, so nothing needs
        // to be undone.
        if(resultCode != Activity.RESULT_OK)
        {
            return;
        }
        
        // The defaults stand for any field the result does not carry: permission -1, no groups.
        int permission = -1;
        String groupsStr = null;
        JSONArray groups = null;
        
        if(data != null)
        {
            // The overlay goes up before the request is known. Paths that send no request turn
            // it off again below.
            setBafflePlater(true);
            
            // Groups are only read for acltype 1 or 2. A malformed group string is logged and
            // leaves groups null, so the request still goes out without groups.
            permission = data.getIntExtra("acltype", -1);
            if(permission == 1 || permission == 2)
            {
                groupsStr = data.getStringExtra("groups");
                if(!StringUtil.isEmpty(groupsStr))
                {
                    try
                    {
                        groups = new JSONArray(groupsStr);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        switch(requestCode)
        {
            case CODE_SHARE_SETTING_REUPLOAD:
                // The ACL and the group string are stored on the bean, which is the object handed
                // to the upload service next.
                mFileBean.setAclType(permission);
                mFileBean.setGroupsStr(groupsStr);
                setBafflePlater(false);
                startUploadToMyCloud();
                break;
            case CODE_SHARE_SETTING_SAVE_ALI_FILE:
                // A server file without an ossid cannot be shared, so the request fails locally
                // and the overlay is dropped.
                if(StringUtil.isEmpty(mFileBean.getOssid()))
                {
                    setBafflePlater(false);
                    T.showLong(CAMApp.getInstance(),
                            "文件“"+mFileBean.getName()+"”共享失败");
                }
                else 
                {
                    // Type 2 files are shared directly by id with the chosen ACL. Other types are
                    // first saved to the cloud, and AddToMyCloudHandler then posts the share using
                    // the ACL stored on the bean just below.
                    if(mFileBean.getType() == 2)
                    {
                        JSONArray ids = new JSONArray();
                        ids.put(mFileBean.getId());
                        DocumentHttp.post(this, new AddToMyShareHandler(mFileBean, mFileBean.getName()), ids, 3, permission, groups);
                    }
                    else
                    { //文件走存到云盘的接口
                        mFileBean.setAclType(permission);
                        mFileBean.setGroupsStr(groupsStr);
                        DocumentHttp.post(this, new AddToMyCloudHandler(mFileBean, true),
                                mFileBean.getOssid(),
                                mFileBean.getName(),
                                mFileBean.getTarFolderId());
                    }
                    
                    // The overlay stays up until the response handler clears it.
                    setBafflePlater(true);
                }
                break;
                default:break;
        }
    }
    
    private void startUploadToMyCloud()
    {
        // Starts FileUploadService with a one-element list and an empty target folder id. The
        // buttons stay hidden until the receiver reports a status other than 1 or 12.
        ArrayList<FileBean> list = new ArrayList<FileBean>();
        list.add(mFileBean);
        Intent newIntent = new Intent(this, FileUploadService.class);
        newIntent.putExtra("tarFolderId", "");
        newIntent.putExtra("extra_file_bean", list);
        startService(newIntent);
        
        hideButton();
    }
    
    private class ReUploadListener implements View.OnClickListener
    {
        /**
         * Chooses whether the re-upload is followed by sharing. It is public but only set through
         * the constructor.
         */
        public boolean isAddToMyShare;
        
        public ReUploadListener(boolean isAddToMyShare)
        {
            this.isAddToMyShare = isAddToMyShare;
        }
        
        /*重新上传，如果文件被移动或者删除，文件路径将无效*/
        public void onClick(View v)
        {
            // A null bean or an empty path counts as a missing file, so only a non-empty path that
            // exists on disk lets the upload proceed.
            boolean isFileExist = mFileBean != null
                    && !StringUtil.isEmpty(mFileBean.getPath())
                            ? OpenFileUtil.isFileExists(mFileBean.getPath())
                            : false;
            if(isFileExist)
            {
                // The share flag is stored on the bean before either branch, so later handlers and
                // the upload service see the user's choice.
                mFileBean.setAddToMyShare(isAddToMyShare);
                if(isAddToMyShare)
                {
                    Intent intent = new Intent(MissionFileDetailActivity.this,
                            ShareDocSettingActivity.class);
                    // The share variant uploads only after the settings screen returns RESULT_OK
                    // under CODE_SHARE_SETTING_REUPLOAD.
                    startActivityForResult(intent, CODE_SHARE_SETTING_REUPLOAD);
                }
                else
                {
                    startUploadToMyCloud();
                }
            }
            else
            {//文件被删除或移动
                T.showLong(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
            }
        }
        
    }
    
    /**
     * 从微件下载的资源文件重新上传
     *
     */
    private class ReUploadMissionListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Unlike ReUploadListener, this path does not check the local file. It hides the
            // buttons at once and hands the bean to MissionFileUploadService.
            hideButton();
            Intent intent = new Intent();
            intent.setClass(MissionFileDetailActivity.this,
                    MissionFileUploadService.class);
            ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
            fileBeans.add(mFileBean);
            intent.putExtra("extra_file_bean", fileBeans);
            startService(intent);
        }
        
    }
    
    /**
     * 存到云盘
     * @param isAddToMyShare 是否有存到我的云盘之后共享的需求
     */
    private class AddToMyCloudHandler extends Handler
    {
        /**
         * The source bean, which may be the same object as mFileBean. Its ossid, size, ACL and
         * group string are read when the response arrives.
         */
        private FileBean aliFile;
        private boolean isAddToMyShare;
        
        public AddToMyCloudHandler(FileBean aliFile, boolean isAddToMyShare)
        {
            this.aliFile = aliFile;
            this.isAddToMyShare = isAddToMyShare;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The overlay is cleared for every message before the result is examined.
            setBafflePlater(false);
            if(msg != null && msg.obj != null)
            {
                JSONObject data = (JSONObject) msg.obj;
                if(data == null)
                {
                    return;
                }
                // Helper.check decides success. A failure falls to the toasts at the end of this
                // method.
                if(Helper.check(data))
                {
                    String fileId = data.optString("fileid");
                    String name = data.optString("name");
                    long createTime = data.optLong("createtime");
                    // A cloud record is only built when the response carries a fileid and the
                    // source has an ossid. Otherwise a successful response ends here with no
                    // message.
                    if(!StringUtil.isEmpty(fileId)
                            && !StringUtil.isEmpty(aliFile.getOssid())
                            )
                    {
                        // The new bean uses the server's id, name and create time, the source's
                        // ossid and size, type 2, status 5, and the recent and cloud flags.
                        FileBean newFile = new FileBean();
                        newFile.setOssid(aliFile.getOssid());
                        newFile.setDirectory(false);
                        newFile.setSize(aliFile.getSize());
                        newFile.setType(2);
                        newFile.setId(fileId);
                        newFile.setRecent(true);
                        newFile.setYun(true);
                        newFile.setDate(createTime);
                        newFile.setStatus(5);
                        newFile.setName(name);
                        
                        // The screen is only rebound to the new record in add mode. Otherwise
                        // mFileBean stays the old bean, and the description below is written onto
                        // it.
                        if(isAdd)
                        {
                            mFileBean = null;
                            mFileBean = newFile;
                            setView();
                        }
                        // In the share chain the overlay goes back up. The ACL groups are parsed
                        // from the source bean, and the new file id is shared with that ACL.
                        if(isAddToMyShare)
                        {
                            mFileBean.setDescription("存到共享");
                            setBafflePlater(true);
                            //存放共享操作
                            JSONArray ids = new JSONArray();
                            ids.put(fileId);
                            JSONArray groups = null;
                            if((aliFile.getAclType() == 1 || aliFile.getAclType() == 2)
                                    && !StringUtil.isEmpty(aliFile.getGroupsStr()))
                            {//转化成json数据
                                try
                                {
                                    groups = new JSONArray(aliFile.getGroupsStr());
                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            DocumentHttp.post(MissionFileDetailActivity.this, new AddToMyShareHandler(mFileBean, name), ids
                                    , 3, aliFile.getAclType(), groups);
                        }
                        else
                        {
                            // A plain save records its description on the bean and writes the
                            // recent-files row.
                            mFileBean.setDescription("存到云盘");
                            if(lateDbHelper != null)
                            {
                                //更新最近使用文件描述字段为存到云盘
                                lateDbHelper.replaceFile(mFileBean);
                            }
                            T.showLong(CAMApp.getInstance(),
                                    "文件“"+name+"”已存到我的云盘");
                        }
                    }
                }
                else
                {
                    // The failure message is chosen by the source bean's share flag. The server's
                    // explanation text is then shown as well.
                    if(aliFile.isAddToMyShare())
                    {
                        T.showLong(CAMApp.getInstance(),
                                "文件“"+aliFile.getName()+"”共享失败");
                    }
                    else
                    {
                        T.showLong(CAMApp.getInstance(),
                                "文件“"+aliFile.getName()+"”存到云盘失败");
                    }
                    String errmsg = data.optString("explanation");
                    if(errmsg != null)
                    {
                        T.showShort(CAMApp.getInstance(), errmsg);
                    }
                }
            }
        }
    }
    
    /**
     * 共享
     */
    private class AddToMyShareHandler extends Handler
    {
        /**
         * The bean marked as shared on success. oldName is only used in the messages.
         */
        private FileBean cloudFile;
        private String oldName;
        
        /**
         * @param cloudFile 操作的文件
         * @param oldName 文件名称旧值，重命名之前的值
         */
        public AddToMyShareHandler(FileBean cloudFile, String oldName)
        {
            this.cloudFile = cloudFile;
            this.oldName = oldName;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // Cleared before the result is checked, so the overlay drops even on a response that
            // is not a JSONObject.
            setBafflePlater(false);
            
            if(msg != null && msg.obj != null
                    && msg.obj instanceof JSONObject)
            {
                JSONObject resultObj = (JSONObject) msg.obj;
                if(resultObj != null)
                {
                    if(Helper.check(resultObj))
                    {
                        T.showLong(CAMApp.getInstance(),
                                "文件“"+oldName+"”共享成功");
                        
                        // Marking the bean as shared, saving it and calling setView lets the share
                        // button hide for cloud files in add mode.
                        cloudFile.setShared(true);
                        //更新数据库
                        if(lateDbHelper != null)
                        {
                            lateDbHelper.replaceFile(cloudFile);
                        }
                        
                        setView();
                    }
                    else
                    {
                        T.showLong(CAMApp.getInstance(),
                                "文件“"+oldName+"”共享失败");
                        String errmsg = resultObj.optString("explanation");
                        T.showShort(CAMApp.getInstance(), errmsg);
                    }
                }
            }
        }
    }
    
    private class CancelProListener implements View.OnClickListener
    {
        /**
         * True when the file is not on the server, which sets status 7 on cancel. Otherwise status
         * 8 is set.
         */
        private boolean isUploadCancle;
        
        public CancelProListener(boolean isUploadCancle)
        {
            this.isUploadCancle = isUploadCancle;
        }
        
        @Override
        public void onClick(View view)
        {
            // The runnable id is the only link to the running transfer, so a bean without one
            // ignores the click.
            if(mFileBean != null
                    && !StringUtil.isEmpty(mFileBean.getRunnableId()))
            {
                // The same id is looked up in the simple-upload, download and multi-upload
                // controllers. Each transfer found is stopped, so the screen does not need to know
                // which kind is running.
                FileUpload mFileUpload = CAMApp.getInstance()
                        .getSimpleFileRunnableControlInst()
                        .getFileUpload(mFileBean.getRunnableId());
                DownFile mFileDown = CAMApp.getInstance()
                        .getDownFileRunnableControlInst()
                        .getDownFile(mFileBean.getRunnableId());
                UploadFile mFileMultiUpload = CAMApp.getInstance()
                        .getMultiFileUpControlInst()
                        .getUploadFile(mFileBean.getRunnableId());
                
                if(mFileUpload != null)
                {
                    mFileUpload.setCancel();
                }
                if(mFileDown != null)
                {
                    mFileDown.stop();
                }
                if(mFileMultiUpload != null)
                {
                    mFileMultiUpload.stop();
                }
                if(isUploadCancle)
                {
                    mFileBean.setStatus(7);
                }
                else
                {
                    mFileBean.setStatus(8);
                }
                // Only recent or cloud beans are written back to the database.
                if(mFileBean.isRecent() || mFileBean.isYun())
                {
                    lateDbHelper.replaceFile(mFileBean);
                }
                // setView rebuilds the listeners, and showButton then forces the action buttons
                // visible even if the status still maps to type 13.
                setView();
                
                showButton();
            }
        }
    }
    
    private class OpenWithOtherApp implements View.OnClickListener
    {
        
        @Override
        public void onClick(View view)
        {
            if(mFileBean != null)
            {
                // Opening is delegated to MissionUtil.openFile with the current bean.
                MissionUtil.openFile(MissionFileDetailActivity.this, mFileBean);
            }
        }
        
    }
    
    private class DownloadFileListener implements View.OnClickListener
    {
        
        public void onClick(View view)
        {
            CAMLog.e("mifilebug",
                    "DownloadFileListener filetype=" + mFileBean.getType());
            // The download type is chosen from the file type: 1 gives 6, 2 and 3 give 7, 4 keeps
            // the initial 13, and any other type gives 16. For example, a type 3 file is sent with
            // downType 7.
            int downType = 13;
            mFileBean.setStatus(13);
            //按文件类型选择下载方式
            switch(mFileBean.getType())
            {
                case 1:
                    downType = 6;
                    break;
                case 2:
                case 3:
                    downType = 7;
                    break;
                case 4:
                    break;
                default:
                    downType = 16;
                    break;
            }
            // The runnable id is set to the file id, which CancelProListener uses to find and stop
            // this download.
            mFileBean.setRunnableId(mFileBean.getId());
            //更新数据库
            if(mFileBean.isRecent() && lateDbHelper != null)
            {
                lateDbHelper.replaceFile(mFileBean);
            }
            
            Intent newIntent = new Intent(MissionFileDetailActivity.this,
                    MissionFileDownloadService.class);
            ArrayList<FileBean> lists = new ArrayList<FileBean>();
            lists.add(mFileBean);
            // MissionFileDownloadService receives a one-element list and the chosen download type.
            newIntent.putExtra("waitDownloadFile", lists);
            newIntent.putExtra("downType", downType);
            startService(newIntent);
            
            hideButton();
        }
    }
    
    private class SaveAliFileListener implements View.OnClickListener
    {
        private boolean isAddToMyShare;
        
        public SaveAliFileListener(boolean isAddToMyShare)
        {
            this.isAddToMyShare = isAddToMyShare;
        }
        
        public void onClick(View view)
        {
            //文件信息不全时不操作
            if(mFileBean == null
                    || StringUtil.isEmpty(mFileBean.getName()))
            {
                return;
            }
            if(isAddToMyShare)
            {
                // Sharing is deferred until the settings screen returns under
                // CODE_SHARE_SETTING_SAVE_ALI_FILE, where the request is actually sent.
                mFileBean.setAddToMyShare(true);
                mFileBean.setDescription("存到共享");
                
                Intent intent = new Intent(MissionFileDetailActivity.this,
                        ShareDocSettingActivity.class);
                startActivityForResult(intent, CODE_SHARE_SETTING_SAVE_ALI_FILE);
            }
            else
            {
                mFileBean.setAddToMyShare(false);
                mFileBean.setDescription("存到云盘");
                
                // Without an ossid the save fails locally and the overlay is never raised.
                if(StringUtil.isEmpty(mFileBean.getOssid()))
                {
                    if(isAddToMyShare)
                    {
                        T.showLong(CAMApp.getInstance(),
                                "文件“"+mFileBean.getName()+"”共享失败");
                    }
                    else
                    {
                        T.showLong(CAMApp.getInstance(),
                                "文件“"+mFileBean.getName()+"”存到云盘失败");
                    }
                }
                else
                {
                    if(mFileBean.getType() == 2 && isAddToMyShare)
                    {
                        JSONArray ids = new JSONArray();
                        ids.put(mFileBean.getId());
                        DocumentHttp.post(MissionFileDetailActivity.this, new AddToMyShareHandler(mFileBean, mFileBean.getName()), ids, 3);
                    }
                    else
                    { //文件走存到云盘的接口
                        // Posts the save with the ossid, name and target folder.
                        // AddToMyCloudHandler receives the result.
                        DocumentHttp.post(MissionFileDetailActivity.this, new AddToMyCloudHandler(mFileBean, isAddToMyShare),
                                mFileBean.getOssid(),
                                mFileBean.getName(),
                                mFileBean.getTarFolderId());
                    }
                    
                    // The overlay stays up until a response handler clears it.
                    setBafflePlater(true);
                }
            }
        }
    }
    
    private GetFileProReceiver getFileProReceiver()
    {
        // Lazy creation keeps one receiver instance, so the same object can be unregistered later.
        if(mFileProReceiver == null)
        {
            mFileProReceiver = new GetFileProReceiver();
        }
        return mFileProReceiver;
    }
    
    private void registerFileProReceiver()
    {
        // Only broadcasts with the action "file_progress_intent_filter" reach the receiver.
        IntentFilter theFilter = new IntentFilter(
                "file_progress_intent_filter");
        mFileProReceiver = getFileProReceiver();
        registerReceiver(mFileProReceiver, theFilter);
    }
    
    private void unRegisterFileProReceiver()
    {
        // Any failure is swallowed, so a receiver that was never registered or was already removed
        // does not crash onDestroy.
        try
        {
            if(mFileProReceiver != null)
            {
                unregisterReceiver(mFileProReceiver);
            }
        }
        catch(Throwable e)
        {
        }
    }
    
    private class GetFileProReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The receiver reads the updated bean, an optional runnable id and an optional file id
            // from the broadcast.
            FileBean file = (FileBean) intent.getSerializableExtra(
                    "extra_file_bean");
            String mFilerunnableId = intent.getStringExtra(
                    "extra_file_id");
            String mfileid = intent.getStringExtra("fileid");
            // A broadcast without a bean carries nothing to show.
            if(file == null)
            {
                return;
            }
            
            // A broadcast matches either by the bean's own id or by the separate "fileid" extra.
            if(mFileBean.getId().equals(file.getId())
                    || mFileBean.getId().equals(mfileid))
            {
                // When a runnable id is present, it replaces the incoming bean's id before that
                // bean becomes mFileBean.
                if(!StringUtil.isEmpty(mFilerunnableId))
                {
                    //新增文件操作
                    file.setId(mFilerunnableId);
                }
                // The broadcast bean replaces mFileBean entirely, so later actions use its status,
                // path and flags.
                mFileBean = file;
                // Statuses 1 and 12 only move the bar on a 0 to 100 scale. Any other status
                // restores the buttons and rebuilds them from the new status.
                switch(mFileBean.getStatus())
                {
                    //传输中，更新进度
                    case 1:
                        detailProgressBar.setMax(100);
                        detailProgressBar.setProgress(mFileBean.getProgress());
                        break;
                    case 12:
                        detailProgressBar.setMax(100);
                        detailProgressBar.setProgress(mFileBean.getProgress());
                        break;
                    //其他状态恢复按钮
                    default:
                        showButton();
                        setView();
                        break;
                }
            }
        }
    }
    
    private class BackListener implements View.OnClickListener
    {
        
        @Override
        public void onClick(View view)
        {
            // The toolbar back button returns without deletion.
            whenback(false);
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // whenback finishes the activity, and the key is still passed to the superclass
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            whenback(false);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void whenback(boolean isDeleted)
    {
        Intent intent = new Intent();
        // Every launch extra is returned with the current bean, so the caller can locate its row
        // by position or old id.
        intent.putExtra("extra_file_bean", mFileBean);
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_isdeleted", isDeleted);
        intent.putExtra("extra_isadd", isAdd);
        intent.putExtra("extra_old_fileid", oldFileId);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
        // The slide animation is applied after finish() so it plays as the screen closes.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
}
