/*
 * Custom-form attachment field that lists FileBean rows in a ForScrollListView, with an add button
 * that opens FileActivity. FileActivity is opened through the host CustomFormDetailActivity with
 * request code 107; the host is expected to pass the picked files back to addFile. Each added file
 * is uploaded through CustomformUploadFileUtils. A per-file UploadHandler writes status, progress
 * and ossid back into the bean and refreshes the adapter. setData rebinds the list to the row data
 * and applies its state, and it may start an automatic download after storage permission is
 * granted. getSubmitJSONArray collects uploaded ossids and reports problems through the host's
 * hasError field. fileList is shared by the adapter, the handlers and these methods.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.service.CustomformFileDownloadService;
import com.cyvonia.cam.android.customform.util.CustomformUploadFileUtils;
import com.cyvonia.cam.android.customform.view.widget.adapter.FileAdapter;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;

public class FileView extends RelativeLayout {
    private Context mContext;
    private RelativeLayout body;
    private ForScrollListView listView;
    private FileAdapter adapter;
    public ArrayList<FileBean> fileList;
    private RelativeLayout fileLay;
    private LinearLayout fujianLay;
    private CustfPluginItem params;
    private String itemId;
    private String id;
    private CAMApp app;
    private LayoutProportion lp;
    private Properties property;
    private PropertiesConfig config;
    /**
     * Storage permissions requested before the automatic download starts.
     */
    private String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"};
    private CustfFormRowData custfData;

    public FileView(Context context, CAMApp app, CustfPluginItem param) {
        // initView must run before initListView and initEvent, because those use the views it
        // looks up.
        super(context);
        mContext = context;
        this.app = app;
        itemId = param.itemId;
        params = param;
        config = new PropertiesConfig();
        property = config.loadConfig(mContext);
        lp = app.getProportion();
        initView();
        initListView();
        initEvent();
    }

    private void initEvent() {
        fujianLay.setOnClickListener(new FileOnclick());
    }
    
    private void initView() {
        // Inflating with this as root attaches the layout to this view and returns this, so body
        // is the FileView itself.
        body = (RelativeLayout)LayoutInflater.from(mContext).inflate(
                R.layout.customform_plugin_attachment, this);
      
        fileLay = (RelativeLayout)body.findViewById(R.id.file_layout);
        fujianLay = (LinearLayout)body.findViewById(R.id.fujian_lay);
        listView = (ForScrollListView)body.findViewById(R.id.file_list);
        
        // Row height comes from the app's layout proportions instead of the XML.
        fileLay.getLayoutParams().height = lp.tableRowH;
        
        // The list is made non-focusable, so focus cannot land on the list itself.
        listView.setFocusable(false);  
        listView.setFocusableInTouchMode(false);
        
        // State 1 hides the add button; the same rule is applied again in setData.
        if(params != null && params.state == 1){
            fujianLay.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        fileList = new ArrayList<FileBean>();
        // Starts with an empty list so the view renders before setData supplies real rows.
        adapter = new FileAdapter(mContext, fileList, -1,params.itemId,params.state);
        adapter.setCallBack(new FileAdapter.CallBack() {
            @Override
            public void reUpload(FileBean file) {
                upload(file);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setDividerHeight(0);
    }


    /**
     * fileList becomes the row's own fileBeans list, so later additions also land in custfData; a
     * null list is replaced locally and not stored back.
     */
    public void setData(CustfFormRowData data) {
        this.custfData = data;
        fileList = custfData.fileBeans;
        if (fileList == null) {
            fileList = new ArrayList<FileBean>();
        }
        // The adapter is rebuilt because the old one still holds the list from initListView; this
        // one takes its state from the row data instead of params.
        adapter = new FileAdapter(mContext, fileList, -1,params.itemId,data.state);
        adapter.setCallBack(new FileAdapter.CallBack() {
            @Override
            public void reUpload(FileBean file) {
                upload(file);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        // State 0 shows the add button, 1 hides it, and 2 hides the whole field; other values keep
        // the current visibility.
        switch (data.state) {
            case 0:
                fujianLay.setVisibility(VISIBLE);
                break;
            case 1:
                fujianLay.setVisibility(GONE);
                break;
            case 2:
                setVisibility(GONE);
                break;
            default:
                break;
        }
        // Auto-download runs only when the config flag is set and the storage permissions are
        // granted.
        if (isAutoDownloadFile()) {
            Helper.getPermission(mContext, permissions, new PermissionManager.PermissionsListener() {
                @Override
                public void onPermissionGranted() {
                    new AutomaticTask().execute("");
                }

                @Override
                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissionList) {
                    super.onPermissionDenied(noPermissionList);
                    // The settings dialog is shown only while a live Activity hosts the view.
                    if(mContext instanceof Activity && !(((Activity) mContext).isFinishing())){
                        Helper.showGoSettingDlg((Activity) mContext, noPermissionList);
                    }
                }
            });
            
        }
    }

    /**
     * Moves automaticDownLoad off the calling thread; it always returns null and has no
     * onPostExecute.
     */
    class AutomaticTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            automaticDownLoad();
            return null;
        }

    }

    // 上传文件响应服务器结果Handler
    public class UploadHandler extends Handler {
        FileBean uploadFile;

        public UploadHandler(FileBean fileBean) {
            uploadFile = fileBean;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 means the upload finished: status 2 and the server ossid, which
                // getSubmitJSONArray later submits.
                case 0:
                    uploadFile.setStatus(2);
                    uploadFile.setOssid((String)msg.obj);
                    adapter.notifyDataSetChanged();
                    break;

                // what 3 carries an Integer progress and keeps status 1.
                case 3:
                    uploadFile.setStatus(1);
                    uploadFile.setProgress((Integer)msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                // what 101 marks failure with status 3 and toasts the message string from msg.obj.
                case 101:
                    uploadFile.setStatus(3);
                    adapter.notifyDataSetChanged();
                    T.show(mContext, (String)msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * The id is kept for later uploads, including retries from the adapter callback.
     */
    public void addFile(ArrayList<FileBean> resultList, String id) {
        this.id = id;
        if (resultList != null && resultList.size() > 0) {
            ArrayList<FileBean> list = new ArrayList<FileBean>();
            for (int i = 0; i < resultList.size(); i++) {
                FileBean bean = resultList.get(i);
                // With a positive maxCount, files are taken in order until the list is full. For
                // example, with maxCount 5, 3 existing files and 4 picked, two are added, then a
                // toast names the limit and the rest are dropped. A maxCount of 0 or less means no
                // limit.
                if (params.maxCount > 0) {
                    if (fileList.size() < params.maxCount) {
                        bean.setStaffId(app.getSelfId());
                        if (bean.getId() == null || bean.getId().equals("")) {
                            // A missing id is replaced by an MD5 of a random UUID, so removeById
                            // and updataFile can find the row.
                            bean.setId(MD5.encode(UUID.randomUUID().toString()));
                        }
                        bean.setAdd(true);
                        list.add(bean);
                        fileList.add(bean);

                    } else {
                        T.showLong(mContext, "最多只能上传" + params.maxCount
                                + "个附件");
                        break;
                    }
                } else {
                    bean.setStaffId(app.getSelfId());
                    if (bean.getId() == null || bean.getId().equals("")) {
                        bean.setId(MD5.encode(UUID.randomUUID().toString()));
                    }
                    bean.setAdd(true);
                    list.add(bean);
                    fileList.add(bean);
                }
            }
            // Uploads start only after the loop, so every accepted file is already in fileList
            // when its handler first refreshes the adapter.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    upload(list.get(i));
                }
            }
        }
        // The list is refreshed even when nothing was added, for example when resultList was
        // empty.
        adapter.notifyDataSetChanged();
    }

    private void upload(FileBean fileBean) {
        // 上传文件
        fileBean.setAdd(true);
        // Status 1 (uploading) makes getSubmitJSONArray block submission until the handler reports
        // a result.
        fileBean.setStatus(1);

        CustomformUploadFileUtils uploadFileUtils = new CustomformUploadFileUtils(
                CAMApp.getInstance(),
                new UploadHandler(fileBean));
        uploadFileUtils.fileToUpload = fileBean;
        uploadFileUtils.itemid = params.itemId;
        uploadFileUtils.id = id;
        uploadFileUtils.typeid = params.id;
        // The uploader is configured for this bean, form item and record id, then run on the
        // shared unlimited pool so several files upload at once.
        uploadFileUtils.length = 0;
        uploadFileUtils.type = 0;
        uploadFileUtils.executeOnExecutor(
                ThreadUtilUnlimited.getThreadPoolExecutor());
    }

    /**
     * Removes only the first bean whose id matches and refreshes just once.
     */
    public void removeById(String id) {
        for (int i = 0; i < fileList.size(); i++) {
            FileBean bean = fileList.get(i);
            if (bean.getId().equals(id)) {
                fileList.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Copies only status and progress from the given bean to the first stored bean with the same
     * non-empty id.
     */
    public void updataFile(FileBean fileBean) {
        for (int i = 0; i < fileList.size(); i++) {
            FileBean bean = fileList.get(i);
            if (!StringUtil.isEmpty(bean.getId())) {
                if (bean.getId().equals(fileBean.getId())) {
                    bean.setStatus(fileBean.getStatus());
                    bean.setProgress(fileBean.getProgress());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public JSONArray getSubmitJSONArray() {
        // A state above 0 means the field is read-only or hidden, so null is returned and nothing
        // is submitted.
        if (custfData != null && custfData.state > 0) {
            return null;
        }
        JSONArray array = new JSONArray();

        if (fileList != null && fileList.size() > 0) {
            try {
                boolean hasUploadingFile = false;
                // ossids are collected in list order. The loop stops at the first bean with status
                // 1, so later files are left out and the uploading error is set instead. Files
                // without an ossid are skipped silently.
                for (int i = 0; i < fileList.size(); i++) {
                    FileBean bean = fileList.get(i);
                    String ossid = bean.getOssid();
                    if (ossid != null && !ossid.equals("")) {
                        array.put(ossid);
                    }
                    if (bean.getStatus() == 1) {
                        hasUploadingFile = true;
                        break;
                    }
                }
                if(hasUploadingFile){
                    // An error is written only when none is set yet, so the first failing field's
                    // message wins.
                    if(mContext instanceof CustomFormDetailActivity
                            && StringUtil.isEmpty(((CustomFormDetailActivity)mContext).hasError)){
                        ((CustomFormDetailActivity)mContext).hasError = "正在上传文件";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (params.notNull && mContext instanceof CustomFormDetailActivity
                && StringUtil.isEmpty(((CustomFormDetailActivity)mContext).hasError)) {
            ((CustomFormDetailActivity)mContext).hasError = "请添加"+ params.name;
        }
        return array;
    }

    /**
     * True only when the active network is Wi-Fi; no active network counts as not Wi-Fi.
     */
    private boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public void automaticDownLoad() {
        ArrayList<FileBean> waitDownloadFile = new ArrayList<FileBean>();
        if (fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                FileBean bean = fileList.get(i);
                // Files with canDown explicitly false are skipped; a null canDown allows download.
                if (bean.canDown != null && !bean.canDown)
                    continue;
                // Only status-5 files are queued, and each one's runnable id is set to its own id.
                if (bean.getStatus() == 5) {
                    bean.setRunnableId(bean.getId());
                    if (isWifi(mContext)) {
                        waitDownloadFile.add(bean);
                    } else {
                        // Off Wi-Fi the size cap is 10 * 1024 * 1024 = 10485760 bytes. A 12 MB
                        // file therefore waits for Wi-Fi, while a 3 MB file downloads at once.
                        if (bean.getSize() <= 10 * 1024 * 1024l) {
                            waitDownloadFile.add(bean);
                        }
                    }
                }
            }
        }
        // The download service is started only when at least one file qualifies, with downType 25
        // and this field's item id.
        if (waitDownloadFile.size() > 0) {
            Intent intent = new Intent(mContext, CustomformFileDownloadService.class);
            intent.putExtra("waitDownloadFile", waitDownloadFile);
            intent.putExtra("itemid", itemId);
            intent.putExtra("downType", 25);
            mContext.startService(intent);
        }

    }

    private boolean isAutoDownloadFile() {
        // Boolean.valueOf gives true only for a case-insensitive "true"; a missing key or any
        // other value turns auto-download off.
        if (property.containsKey("formfile_autodownload")) {
            return Boolean.valueOf(property
                    .getProperty("formfile_autodownload"));
        }
        return false;
    }

    private class FileOnclick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // With a limit, the picker may return only the remaining slots. For example, maxCount
            // 5 with 2 files gives max_num 3, and a full list shows a toast instead of opening the
            // picker.
            if (params.maxCount > 0) {
                if (fileList.size() < params.maxCount) {
                    Intent intent = new Intent();
                    // fileSizeLimit is in MB and is sent as bytes; for example, 20 becomes
                    // 20971520.
                    intent.putExtra("limit_size",
                            CAMApp.getInstance().fileSizeLimit * 1024 * 1024L);
                    int maxNum = params.maxCount - fileList.size();
                    intent.putExtra("is_need_change_fileid", false);
                    intent.putExtra("max_num", maxNum);
                    intent.putExtra("limit_msg","最多只能上传" + params.maxCount + "个文件");
                    intent.putExtra("btn_str", "完成");
                    intent.putExtra("itemid", itemId);
                    intent.setClass(mContext, FileActivity.class);
                    // The picker opens only inside CustomFormDetailActivity, which receives
                    // request code 107; in any other host the click does nothing.
                    if(mContext instanceof CustomFormDetailActivity){
                        ((CustomFormDetailActivity)mContext).startActivityForResult(intent, 107);
                    }
                } else {
                    T.showLong(mContext, "最多只能上传" + params.maxCount + "个文件");
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("limit_size",
                        CAMApp.getInstance().fileSizeLimit * 1024 * 1024L);
                intent.putExtra("is_need_change_fileid", false);
                // Without a positive maxCount, the picker is capped at 100 files per pick.
                int maxNum = 100;
                intent.putExtra("max_num", maxNum);
                intent.putExtra("limit_msg","最多只能上传5个文件");
                intent.putExtra("btn_str", "完成");
                intent.putExtra("itemid", itemId);
                intent.setClass(mContext, FileActivity.class);
                if(mContext instanceof CustomFormDetailActivity){
                    ((CustomFormDetailActivity)mContext).startActivityForResult(intent, 107);
                }
            }

        }
    }

}
