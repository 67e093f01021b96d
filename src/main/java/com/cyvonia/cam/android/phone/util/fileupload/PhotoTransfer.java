/*
 * Turns file lists into upload jobs for feature-specific Android services, and downloads pictures
 * for display. Upload methods build PicInfo or VoiceBody beans from file names, put them on an
 * Intent with tenant, staff and time extras, and start a service; no network work happens here. A
 * download goes by file id (a disk URL lookup, then a DownFile transfer), by picture name (a
 * direct POST) or by raw URL. Each posts its result to main-looper handlers that set the ImageView
 * and fill the listener's cache. The app's async task map holds one key per running download to
 * block duplicates, and mBack, if set, receives start and end events.
 */
package com.cyvonia.cam.android.phone.util.fileupload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.application.service.UploadApplyPicService;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.service.UploadChatPicService;
import com.cyvonia.cam.android.communication.service.UploadVoiceService;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.communication.task.LiteCompressTask;
import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.communication.util.BitmapUtils;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.service.UpLoadCIImgService;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.customervisit.service.UploadVisitImgService;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.service.UpLoadMRImgService;
import com.cyvonia.cam.android.mission.service.MissionPicUploadService;
import com.cyvonia.cam.android.mission.service.UploadMissionService;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.service.UploadImageServer;
import com.cyvonia.cam.android.newlog.service.UploadLogVoiceService;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.service.UploadFacePicService;
import com.cyvonia.cam.android.phone.service.NewUpLoadLeaveProPicService;
import com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService;
import com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService;
import com.cyvonia.cam.android.phone.service.UploadAvatarPicService;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker.DownloadFinishListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CircleProgressBar;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.HttpsUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.transfer.service.UploadPicService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:图片传输
 */
public class PhotoTransfer {
    private final static String TAG = "respone phototransfer";
    /**
     * Prefix of the dedup key for raw-URL image downloads. The full key joins prefix, URL and
     * function with underscores, for example "url_download_bitmap_" + url + "_4".
     */
    public static final String URL_DOWNLOAD_BITMAP = "url_download_bitmap";
    /**
     * Prefix of the dedup key for static map downloads, built the same way from the map URL and
     * the function.
     */
    public static final String MAP_STATIC_BITMAP = "map_static_bitmap";
    private static final String LOG_TAG = "respone PhotoTransfer";

    HttpClient client;
    /**
     * Used to start every upload service and to supply the main looper for every handler the inner
     * tasks create. It must be non-null before any download object is built, because those
     * handlers are created along with their task objects.
     */
    private Context mContext = null;
    private CircleProgressBar mPgBar = null;
    private CAMApp app = null;
    /**
     * Request URL builder read from the app at construction. DownloadPicTsk uses it for the
     * PictureDownload endpoint, while downloadPic asks CAMApp.getInstance() for its own.
     */
    private RequestURL urlObj = null;
    private View view = null;
    private String photo_name = null;
    /**
     * Written by DownloadPicTsk's result handler with the bitmap it last displayed. Because it
     * belongs to the outer instance, every name-based download of this object writes to the same
     * field.
     */
    private Bitmap bitmap = null;
    private int totalLength = 0;

    /* 下载完成 */
    public static final int DOWNLOAD_SUCCESS = 0;
    /**
     * These two values serve both as Message.what codes between threads and as the result passed
     * to DownloadPicCallBack.onPostExecute. Each worker starts from the failed value and switches
     * to success only once its whole step has finished.
     */
    public static final int DOWNLOAD_FAILED = 1;
    private ImageView iv_pic = null;
    /**
     * One callback for the whole instance, read live. Tasks already running pick it up when they
     * finish. While it is set, the name-based, static-map and URL workers report to it instead of
     * posting to their display handlers.
     */
    private DownloadPicCallBack mBack = null;

    public final static String ROLE_COURIER = "0";
    public final static String ROLE_CUSTOMER = "1";

    /**
     * The app must be non-null, because its request URL object is read at once. The context is
     * kept for starting services and for the main looper.
     */
    public PhotoTransfer(Context context, CAMApp app) {
        this.mContext = context;
        this.app = app;
        this.urlObj = this.app.getRequestUrl();
    }

    /**
     * 上传图片
     */
    public void uploadImgList(ArrayList<String> filelist, String orderId, int applyType, long submittime) {
        // Builds one PicInfo per path that carries only the order id and the bare file name. The
        // applyType then chooses the target service in startUploadService.
        ArrayList<PicInfo> fileList = new ArrayList<PicInfo>();

        for (int i = 0; i < filelist.size(); i++) {
            String file = (String) filelist.get(i);
            // The name is the text after the last '/': "/sdcard/cam/a.jpg" gives "a.jpg". A path
            // with no slash gives lastIndexOf -1, so substring(0) keeps the whole string. The
            // other list methods below use the same rule.
            String picName = file.substring(file.lastIndexOf("/") + 1);
            PicInfo pInfo = new PicInfo();
            pInfo.setRecordId(orderId);
            pInfo.setPicName(picName);
            fileList.add(pInfo);

            CAMLog.v(LOG_TAG, picName);
        }

        startUploadService(fileList, applyType, submittime);
    }

    /**
     * 上传(请假)
     */
    public void uploadLeaveImgList(ArrayList<String> filelist, ArrayList<String> recordids, int applyType, long submittime) {
        // Every bean is given the same recordids list object, not a copy, so a later change to
        // that list shows in all of them.
        ArrayList<PicInfo> fileList = new ArrayList<PicInfo>();

        for (int i = 0; i < filelist.size(); i++) {
            String file = (String) filelist.get(i);
            String picName = file.substring(file.lastIndexOf("/") + 1);
            PicInfo pInfo = new PicInfo();
            pInfo.recordIds = recordids;
            pInfo.setPicName(picName);
            fileList.add(pInfo);

            CAMLog.v(LOG_TAG, picName);
        }

        // This path always goes to NewUpLoadLeaveProPicService with the submit time, instead of
        // passing through the applyType switch in startUploadService.
        Intent mintent = new Intent(mContext, NewUpLoadLeaveProPicService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("staffid", app.getSelfId());
        mintent.putExtra("submittime", submittime);
        mContext.startService(mintent);
    }

    /**
     * 上传(申请)
     */
    public void uploadImgList(ArrayList<String> filelist, String recordId, int applyType) {
        CAMLog.v("respone", "上传图片开始");

        // The Intent built by startUploadService(ArrayList) carries no type extra, so the bean is
        // the only place where applyType travels to UploadApplyPicService.
        ArrayList<PicInfo> fileList = new ArrayList<PicInfo>();

        for (int i = 0; i < filelist.size(); i++) {
            String file = (String) filelist.get(i);
            String picName = file.substring(file.lastIndexOf("/") + 1);
            PicInfo pInfo = new PicInfo();
            pInfo.setRecordId(recordId);
            pInfo.setPicName(picName);
            pInfo.setApplyType(applyType);
            fileList.add(pInfo);
            CAMLog.v(LOG_TAG, picName);
        }

        startUploadService(fileList);
    }

    /**
     * 上传(会议)
     */
    public void uploadMeetImgList(ArrayList<PicInfo> filelist, String recordId, int applyType) {
        // Changes the caller's beans in place. Each gets the record id and has its progress reset
        // to 0, so a list reused for a second upload starts again from zero. The same list object
        // is then sent.
        for (int i = 0; i < filelist.size(); i++) {
            PicInfo pInfo = filelist.get(i);
            pInfo.setRecordId(recordId);
            pInfo.setUpload_progress(0);
        }

        startUploadService(filelist, applyType);
    }

    /**
     * 上传(巡检)
     */
    public void uploadPatcheckList(ArrayList<PicInfo> filelist, String recordId, int applyType) {
        // Prepares the beans the same way as uploadMeetImgList. The Intent below matches
        // startUploadService(ArrayList, int): the type goes as "function" and no staff id is
        // added.
        for (int i = 0; i < filelist.size(); i++) {
            PicInfo pInfo = filelist.get(i);
            pInfo.setRecordId(recordId);
            pInfo.setUpload_progress(0);
        }

        Intent mintent = new Intent(mContext, UploadPicService.class);
        mintent.putExtra("files", filelist);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("function", applyType);
        mContext.startService(mintent);
    }

    /**
     * 上传(人脸)
     */
    public void uploadFaceImgList(ArrayList<String> filelist, String recordId) {
        CAMLog.v("respone", "上传图片开始");

        // Builds beans with only the record id and the name, as the apply path does, and sends
        // them to the face upload service.
        ArrayList<PicInfo> fileList = new ArrayList<PicInfo>();

        for (int i = 0; i < filelist.size(); i++) {
            String file = (String) filelist.get(i);
            String picName = file.substring(file.lastIndexOf("/") + 1);
            PicInfo pInfo = new PicInfo();
            pInfo.setRecordId(recordId);
            pInfo.setPicName(picName);
            fileList.add(pInfo);
            CAMLog.v(LOG_TAG, picName);
        }

        startUploadFaceService(fileList);
    }

    /**
     * 上传(新消息聊天)
     */
    public void uploadImgList(ArrayList<String> filelist, String recordId, long submittime, ArrayList<ChatMessage> extra_chatmsg) {
        // Chat images carry the submit time and the chat messages on the Intent, not on the beans.
        ArrayList<PicInfo> fileList = new ArrayList<PicInfo>();

        for (int i = 0; i < filelist.size(); i++) {
            String file = (String) filelist.get(i);
            String picName = file.substring(file.lastIndexOf("/") + 1);
            PicInfo pInfo = new PicInfo();
            pInfo.setRecordId(recordId);
            pInfo.setPicName(picName);
            fileList.add(pInfo);
            CAMLog.v(LOG_TAG, picName);
        }

        startUploadService(fileList, submittime, extra_chatmsg);
    }

    /**
     * 启动服务(申请)
     */
    private void startUploadService(ArrayList<PicInfo> fileList) {
        CAMLog.v("respone", "启动服务");
        // Apply uploads send the tenant and the current staff id, but no submit time and no type
        // extra.
        Intent mintent = new Intent(mContext, UploadApplyPicService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("staffid", app.getSelfId());
        mContext.startService(mintent);
    }

    /**
     * 启动服务(会议)
     */
    public void startUploadService(ArrayList<PicInfo> fileList, int applyType) {
        CAMLog.v("respone", "启动服务");
        // applyType travels as the "function" extra, and no staff id is added, unlike the apply
        // and checkout starters.
        Intent mintent = new Intent(mContext, UploadPicService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("function", applyType);
        mContext.startService(mintent);
    }

    /**
     * 启动服务(费用)
     */
    public void startExpenseManageService(ArrayList<PicInfo> fileList, String recordId, int applyType) {
        // Stamps the record id and resets progress to 0 on the caller's beans before sending, as
        // the meeting and patrol-check paths do.
        for (int i = 0; i < fileList.size(); i++) {
            PicInfo pInfo = fileList.get(i);
            pInfo.setRecordId(recordId);
            pInfo.setUpload_progress(0);
        }
        Intent mintent = new Intent(mContext, UploadPicService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("function", applyType);
        mContext.startService(mintent);
    }

    /**
     * 启动服务(任务日志)
     */
    public void startUploadMissionService(ArrayList<PicInfo> fileList, String staffId) {
        CAMLog.v("respone", "启动任务日志图片上传服务");
        // The staff id comes from the argument, not from app.getSelfId(), so the caller decides
        // whose upload this is.
        Intent mintent = new Intent(mContext, UploadMissionService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("staffid", staffId);
        mContext.startService(mintent);
    }

    /**
     * 启动服务(任务)
     */
    public void startUploadMissionPicService(ArrayList<PicInfo> fileList, String recordId) {

        // The record id goes on the Intent as "extra_recordid" and is not written into the beans.
        Intent mintent = new Intent(mContext, MissionPicUploadService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("staffid", app.getSelfId());
        mintent.putExtra("extra_recordid", recordId);
        mContext.startService(mintent);
    }

    /**
     * 启动服务(人脸)
     */
    private void startUploadFaceService(ArrayList<PicInfo> fileList) {
        CAMLog.v("respone", "启动服务");
        // Same extras as the apply starter, aimed at UploadFacePicService.
        Intent mintent = new Intent(mContext, UploadFacePicService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("staffid", app.getSelfId());
        mContext.startService(mintent);
    }

    /**
     * 启动服务(新消息聊天)
     */
    private void startUploadService(ArrayList<PicInfo> fileList, long submittime,
                                    ArrayList<ChatMessage> extra_chatmsg) {
        // The chat messages and the submit time ride on the Intent, so the chat service receives
        // them together with the files.
        Intent mintent = new Intent(mContext, UploadChatPicService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("staffid", app.getSelfId());
        mintent.putExtra("extra_chatmsg", extra_chatmsg);
        mintent.putExtra("submittime", submittime);
        mContext.startService(mintent);
    }

    /**
     * 上传(新消息聊天)
     *
     */
    public void uploadVoiceList(ArrayList<String> filelist, String recordId, int length, long submittime,
                                ArrayList<ChatMessage> extra_chatmsg) {
        // Each voice file becomes a VoiceBody with the same record id and the same length. With
        // several files, all of them report the one length passed in.
        ArrayList<VoiceBody> fileList = new ArrayList<VoiceBody>();

        for (int i = 0; i < filelist.size(); i++) {
            String file = filelist.get(i);
            String voiceName = file.substring(file.lastIndexOf("/") + 1);
            VoiceBody vBody = new VoiceBody();
            vBody.setRecordId(recordId);
            vBody.setLength(length);
            vBody.setVoice(voiceName);
            fileList.add(vBody);
            CAMLog.v(LOG_TAG, voiceName);
        }

        startUploadVoiceService(fileList, submittime, extra_chatmsg);
    }

    /**
     * 启动服务(语音)
     *
     */
    private void startUploadVoiceService(ArrayList<VoiceBody> fileList, long submittime,
                                         ArrayList<ChatMessage> extra_chatmsg) {
        Intent mintent = new Intent(mContext, UploadVoiceService.class);
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("staffid", app.getSelfId());
        mintent.putExtra("extra_chatmsg", extra_chatmsg);
        mintent.putExtra("submittime", submittime);
        CAMLog.v(LOG_TAG, "start upload voice service");
        mContext.startService(mintent);
    }

    /***
     * 启动图片上传服务
     *
     */
    public void startUploadService(ArrayList<PicInfo> fileList, int applyType, long submittime) {
        // An applyType without its own case, for example 7 or -1, falls to default and is uploaded
        // by the checkout service. Every branch receives the same four extras below.
        Intent mintent;
        switch (applyType) {
            case 3:
                mintent = new Intent(mContext, UpLoadLeaveProPicService.class);// 请假
                break;
            case 4:
                mintent = new Intent(mContext, UploadChatPicService.class);// 聊天
                break;
            case 5:
                mintent = new Intent(mContext, UploadAvatarPicService.class);// 头像
                break;
            case 9:
                mintent = new Intent(mContext, UploadVisitImgService.class);// 拜访
                break;
            case 23:
                mintent = new Intent(mContext, UpLoadMRImgService.class);// 会议室
                break;
            case 28:
                mintent = new Intent(mContext, UpLoadCIImgService.class);// 客户信息
                break;
            case 0:
            default:
                mintent = new Intent(mContext, UpLoadCheckOutPicService.class);// 签出
        }
        mintent.putExtra("files", fileList);
        mintent.putExtra("tenantid", app.getTenant());
        mintent.putExtra("staffid", app.getSelfId());
        mintent.putExtra("submittime", submittime);
        mContext.startService(mintent);
    }

    /**
     * 拜访图片上传接口
     *
     */
    public void startVisitImgUpService(ArrayList<PicInfo> files, VisitRecordBean bean) {
        // Sends the whole visit record under "record_bean", so the service gets the record object
        // itself and not just an id inside the beans.
        Intent intent = new Intent(mContext, UploadVisitImgService.class);
        intent.putExtra("files", files);
        intent.putExtra("tenantid", app.getTenant());
        intent.putExtra("staffid", app.getSelfId());
        intent.putExtra("record_bean", bean);
        mContext.startService(intent);
    }

    /**
     * 会议室图片上传
     *
     */
    public void startMRImgUpService(ArrayList<PicInfo> files, MRBean bean) {
        // Sends the meeting-room record the same way as the visit starter, under "record_bean".
        Intent intent = new Intent(mContext, UpLoadMRImgService.class);
        intent.putExtra("files", files);
        intent.putExtra("tenantid", app.getTenant());
        intent.putExtra("staffid", app.getSelfId());
        intent.putExtra("record_bean", bean);
        mContext.startService(intent);
    }

    /**
     * 客户图片上传
     */
    public void startCIImgUpService(ArrayList<PicInfo> files, CustomerBean bean, boolean isNeedUpdate) {
        // Sends the customer record together with the need_update flag, so the service receives
        // both.
        Intent intent = new Intent(mContext, UpLoadCIImgService.class);
        intent.putExtra("files", files);
        intent.putExtra("tenantid", app.getTenant());
        intent.putExtra("staffid", app.getSelfId());
        intent.putExtra("record_bean", bean);
        intent.putExtra("need_update", isNeedUpdate);
        mContext.startService(intent);
    }

    /**
     * 上传工作日志图片列表
     */
    public void uploadLogImgList(ArrayList<String> fileList, String logId) {
        // Log images put the log id and the static CAMApp.selfId on every bean, and the same
        // static id is sent as staffid, where other starters call app.getSelfId().
        ArrayList<PicInfo> fileBeanList = new ArrayList<PicInfo>();

        for (int i = 0; i < fileList.size(); i++) {
            String file = fileList.get(i);
            String picName = file.substring(file.lastIndexOf("/") + 1);
            PicInfo pInfo = new PicInfo();
            pInfo.setLog_id(logId);
            pInfo.setStaffID(CAMApp.selfId);
            pInfo.setPicName(picName);
            fileBeanList.add(pInfo);

            CAMLog.v(LOG_TAG, picName);
        }

        Intent mintent = new Intent(mContext, UploadImageServer.class);
        mintent.putExtra("files", fileBeanList);
        mintent.putExtra("tenantid", this.app.getTenant());
        mintent.putExtra("staffid", CAMApp.selfId);

        mContext.startService(mintent);
    }

    /**
     * 上传工作日志音频列表
     */
    public void uploadLogVoiceList(ArrayList<WorkLogVoice> voiceList, WorkLog log) {
        // Copies the log's id into each voice bean as its record id before the list and the log
        // itself are sent.
        for (int i = 0; i < voiceList.size(); i++) {
            voiceList.get(i).setRecordId(log.getLogId());
        }

        Intent mintent = new Intent(mContext, UploadLogVoiceService.class);
        mintent.putExtra("files", voiceList);
        mintent.putExtra("tenantid", this.app.getTenant());
        mintent.putExtra("staffid", CAMApp.selfId);
        mintent.putExtra("record_bean", log);

        mContext.startService(mintent);
    }

    /**
     * Start and end hooks for downloads. onPreExecute fires when a download task object is built
     * or when downloadPic begins. onPostExecute receives DOWNLOAD_SUCCESS or DOWNLOAD_FAILED.
     */
    public interface DownloadPicCallBack {
        void onPreExecute();

        void onPostExecute(int result);
    }

    /********************************************************************************
     * 下载
     *******************************************************************************/
    public void downloadPhoto(ImageView imageView, PicInfo picInfo, String picsize, DownloadFinishListener listener, int function) {

        // Dedup check on the name-based key: size "small" and name "a.jpg" give
        // "PictureDownload_small_a.jpg". If a matching entry exists, a download is already
        // registered and the call returns.
        if (this.app.getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name() + "_" + picsize + "_" + picInfo.getPicName())) {
            return;
        }

        if (picInfo != null) {
            // A non-empty file id sends the request through downloadPic, whatever the function.
            // With no file id, function 9 does nothing, and every other function falls back to a
            // name-based POST in DownloadPicTsk on a new thread.
            if (!StringUtil.isEmpty(picInfo.getFileId())
                    || (function == 9 && !StringUtil.isEmpty(picInfo.getFileId()))) {
                downloadPic(imageView, picInfo, picsize, listener, function);

            } else if (function != 9) {
                DownloadPicTsk downloadPicTsk = new DownloadPicTsk(imageView, picInfo, picsize, listener, function);
                new Thread(downloadPicTsk).start();
                // The key is registered after the thread starts. DownloadPicTsk.run removes the
                // same name-based key when it finishes.
                this.app.getAsyncTaskMap().put(RequestURL.Path.PictureDownload.name() + "_" + picsize + "_" + picInfo.getPicName(), downloadPicTsk);
            }
        }
    }

    public void downloadPhoto(ImageView imageView, int position, PicInfo picInfo, String picsize, DownloadFinishListener listener, int function) {

        // Same as the overload above, but the position is carried to GetUrlHandler. A recycled
        // ImageView then shows the result only if its tag still equals that position. The
        // name-based fallback ignores the position.
        if (this.app.getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name() + "_" + picsize + "_" + picInfo.getPicName())) {
            return;
        }

        if (picInfo != null) {
            if (!StringUtil.isEmpty(picInfo.getFileId())
                    || (function == 9 && !StringUtil.isEmpty(picInfo.getFileId()))) {
                downloadPic(imageView, position, picInfo, picsize, listener, function);

            } else if (function != 9) {
                DownloadPicTsk downloadPicTsk = new DownloadPicTsk(imageView, picInfo, picsize, listener, function);
                new Thread(downloadPicTsk).start();
                this.app.getAsyncTaskMap().put(RequestURL.Path.PictureDownload.name() + "_" + picsize + "_" + picInfo.getPicName(), downloadPicTsk);
            }
        }
    }

    /**
     * 下载静态图
     */
    public void downloadStaticMap(ImageView imageView, TextView addrTextView, String weburl, DownloadFinishListener listener, int function) {

        // The key joins URL and function, so the same map URL requested under two different
        // functions gets two separate entries and two downloads.
        if (this.app.getAsyncTaskMap().containsKey(MAP_STATIC_BITMAP + "_" + weburl + "_" + function)) {
            return;
        }

        DownloadStaticMap downloadStaticMap = new DownloadStaticMap(imageView, addrTextView, weburl, listener, function);
        new Thread(downloadStaticMap).start();
        this.app.getAsyncTaskMap().put(MAP_STATIC_BITMAP + "_" + weburl + "_" + function, downloadStaticMap);
    }

    /**
     * 从url下载图片
     */
    public void downloadImg4Url(ImageView imageView, String weburl, DownloadFinishListener listener, int function) {

        // Same dedup scheme as static maps, with the URL_DOWNLOAD_BITMAP prefix.
        if (this.app.getAsyncTaskMap().containsKey(URL_DOWNLOAD_BITMAP + "_" + weburl + "_" + function)) {
            return;
        }

        DownloadImg4Url downloadTask = new DownloadImg4Url(imageView, weburl, listener, function);
        new Thread(downloadTask).start();
        this.app.getAsyncTaskMap().put(URL_DOWNLOAD_BITMAP + "_" + weburl + "_" + function, downloadTask);
    }

    /**
     * Worker for static map images. run downloads the URL on a background thread.
     * loadFinishHandler sends the decoded bitmap through LiteCompressTask. compressFinishHandler,
     * on the main thread, rounds the image, sizes the address label, caches it and shows it.
     */
    private class DownloadStaticMap implements Runnable {
        private String weburl;
        private ImageView mImageView;
        private TextView addrTextView;
        private ImageWorker.DownloadFinishListener listener;
        private int function;

        public DownloadStaticMap(ImageView imageView, TextView addrTextView, String weburl, DownloadFinishListener listener, int function) {
            this.weburl = weburl;
            mImageView = imageView;
            this.addrTextView = addrTextView;
            // onPreExecute runs on the thread that builds this object. downloadStaticMap builds it
            // before starting the new thread, so that is the caller's thread.
            if (mBack != null) {
                mBack.onPreExecute();
            }
            this.listener = listener;
            this.function = function;
        }

        @Override
        public void run() {
            CAMLog.v(LOG_TAG, weburl);
            URL url;
            // Starts at 1 (failed) and becomes 0 only after decodeStream returns without throwing.
            int resultNum = 1;
            HttpURLConnection conn = null;

            Bitmap bitmap = null;
            try {
                url = new URL(weburl);
                conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 20 * 1000 ms, so a stalled server fails the task after 20
                // seconds of connecting, or of silence while reading.
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(20 * 1000);
                conn.setDoInput(true);
                // getInputStream opens the connection itself, so no connect() call is needed
                // before it.
                bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                resultNum = 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed in finally, both after decoding has consumed the stream
                // and after any exception.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // When a DownloadPicCallBack is set, the handler is skipped, so no compression or
            // display happens. The map key is removed here, since compressFinishHandler is not
            // reached.
            if (mBack != null) {
                app.getAsyncTaskMap().remove(MAP_STATIC_BITMAP + "_" + weburl + "_" + function);
                mBack.onPostExecute(resultNum);
            } else {
                // Without a callback, the bitmap and the result code go to the main thread,
                // because views may only be touched there.
                Message msg = new Message();
                msg.what = resultNum;
                msg.obj = bitmap;
                loadFinishHandler.sendMessage(msg);
            }
        }

        /**
         * Runs on the main looper. On success it hands the bitmap to LiteCompressTask, whose
         * result arrives in compressFinishHandler. On failure it clears the key so that a later
         * call can retry, then shows a short toast.
         */
        private Handler loadFinishHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (mBack != null) {
                    mBack.onPostExecute(msg.what);
                }
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        new LiteCompressTask(compressFinishHandler).execute((Bitmap) msg.obj);
                        break;
                    case DOWNLOAD_FAILED:
                        app.getAsyncTaskMap().remove(MAP_STATIC_BITMAP + "_" + weburl + "_" + function);
                        if (mContext != null) {
                            T.showShort(mContext, "加载地图失败");
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        private Handler compressFinishHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // After a successful download, the dedup key is cleared here, after compression,
                // whatever the result.
                app.getAsyncTaskMap().remove(MAP_STATIC_BITMAP + "_" + weburl + "_" + function);
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        if (mImageView != null) {
                            // The compression result arrives as a Bundle holding the serialized
                            // image under "extra_bitmap" and its width under "extra_bitmap_width".
                            // deSerialBitmap rebuilds the Bitmap from those bytes.
                            Bundle bundle = (Bundle) msg.obj;
                            byte[] b = bundle.getByteArray("extra_bitmap");
                            Bitmap img = BitmapSerialUtil.deSerialBitmap(b);
                            if (img != null) {
                                // The image is rounded with 10 as the corner argument. The address
                                // label is given the compressed image's width, and a missing width
                                // gives 0.
                                img = BitmapUtils.toRoundCorner(img, 10);
                                addrTextView.getLayoutParams().width = bundle.getInt("extra_bitmap_width", 0);
                            }
                            if (listener != null && img != null) {
                                // The image is cached under the raw URL, while picture downloads
                                // are cached under the saved file's path.
                                listener.addCache(weburl, img);
                            }
                            if (img != null) {
                                mImageView.setImageBitmap(img);
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Follows the same chain as DownloadStaticMap for a plain image URL, without corner rounding
     * or label sizing, and with its own key prefix and toast text.
     */
    private class DownloadImg4Url implements Runnable {
        private String weburl;
        private ImageView mImageView;
        private ImageWorker.DownloadFinishListener listener;
        private int function;

        public DownloadImg4Url(ImageView imageView, String weburl, DownloadFinishListener listener, int function) {
            this.weburl = weburl;
            mImageView = imageView;
            if (mBack != null) {
                mBack.onPreExecute();
            }
            this.listener = listener;
            this.function = function;
        }

        @Override
        public void run() {
            CAMLog.v(LOG_TAG, weburl);
            URL url;
            int resultNum = 1;
            HttpURLConnection conn = null;

            Bitmap bitmap = null;
            try {
                url = new URL(weburl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(20 * 1000);
                conn.setDoInput(true);
                // connect() is called explicitly here. getInputStream would also open the
                // connection, so this worker and the static map worker behave the same.
                conn.connect();

                bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                resultNum = 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            if (mBack != null) {
                // With a callback set, the display chain is skipped, so the key is cleared here
                // instead of after compression.
                app.getAsyncTaskMap().remove(URL_DOWNLOAD_BITMAP + "_" + weburl + "_" + function);
                mBack.onPostExecute(resultNum);
            } else {
                Message msg = new Message();
                msg.what = resultNum;
                msg.obj = bitmap;
                loadFinishHandler.sendMessage(msg);
            }
        }

        private Handler loadFinishHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (mBack != null) {
                    mBack.onPostExecute(msg.what);
                }
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        new LiteCompressTask(compressFinishHandler).execute((Bitmap) msg.obj);
                        break;
                    case DOWNLOAD_FAILED:
                        // On failure the key is cleared at once, so the same URL and function can
                        // be requested again.
                        app.getAsyncTaskMap().remove(URL_DOWNLOAD_BITMAP + "_" + weburl + "_" + function);
                        if (mContext != null) {
                            T.showShort(mContext, "加载图片失败");
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        private Handler compressFinishHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // As with static maps, after a successful download the key is cleared after
                // compression, and the image is not rounded.
                app.getAsyncTaskMap().remove(URL_DOWNLOAD_BITMAP + "_" + weburl + "_" + function);
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        if (mImageView != null) {
                            Bundle bundle = (Bundle) msg.obj;
                            byte[] b = bundle.getByteArray("extra_bitmap");
                            Bitmap img = BitmapSerialUtil.deSerialBitmap(b);

                            // The image is cached under the URL before it is shown, and only when
                            // decoding produced an image.
                            if (listener != null && img != null) {
                                listener.addCache(weburl, img);
                            }

                            if (img != null) {
                                mImageView.setImageBitmap(img);
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /********************************************************************************
     * 获取图片名方法 start
     *******************************************************************************/
    private String getCamSuffixPicName(PicInfo pInfo) {
        // Cuts the name at its first dot, not its last, and appends ".cam". "a.jpg" gives "a.cam",
        // "a.b.jpg" also gives "a.cam", and "a" gives "a.cam". A null PicInfo gives an empty
        // string.
        if (pInfo != null) {
            int index = pInfo.getPicName().indexOf(".");
            if (index == -1) {
                return pInfo.getPicName() + ".cam";
            } else {
                return pInfo.getPicName().substring(0, index) + ".cam";
            }
        }
        return "";
    }

    public static String getCamSuffixPicName(String picName) {
        // Applies the same first-dot rule to a bare name. Null or empty input returns an empty
        // string.
        if (!StringUtil.isEmpty(picName)) {
            int index = picName.indexOf(".");
            if (index == -1) {
                return picName + ".cam";
            } else {
                return picName.substring(0, index) + ".cam";
            }
        }
        return "";
    }

    public static String getAmrSuffixPicName(String audioName) {
        // Applies the same first-dot rule with ".amr": "rec.3gp" gives "rec.amr", and "rec" gives
        // "rec.amr".
        if (!StringUtil.isEmpty(audioName)) {
            int index = audioName.indexOf(".");
            if (index == -1) {
                return audioName + ".amr";
            } else {
                return audioName.substring(0, index) + ".amr";
            }
        }
        return "";
    }

    /********************************************************************************
     * 获取图片名方法 end
     *******************************************************************************/

    public void setDownloadPicCallBack(DownloadPicCallBack back) {
        // onPreExecute only reaches tasks built after this call. Running tasks read mBack again
        // when they end, so a callback set during a download still receives onPostExecute.
        mBack = back;
    }

    /**
     * Name-based picture download. run POSTs a JSON body to the PictureDownload endpoint, decodes
     * the response, and saves it in a directory chosen by the function. It then caches the image
     * by file path and reports through mBack or loadFinishHandler.
     */
    private class DownloadPicTsk implements Runnable {

        private PicInfo picInfo;
        private ImageView mImageView;
        private String pic_size;
        private DownloadFinishListener listener;
        private int function;

        public DownloadPicTsk(ImageView imageView, PicInfo picInfo, String picsize, DownloadFinishListener listener, int function) {
            pic_size = picsize;
            this.picInfo = picInfo;
            mImageView = imageView;
            // Like the other workers, this fires on the constructing thread, before the download
            // thread starts.
            if (mBack != null) {
                mBack.onPreExecute();
            }
            this.listener = listener;
            this.function = function;

        }

        /**
         * 刷新预览图片
         */
        private void refreshPreviewImage() {
            // Only the two checklist activities are told to refresh their adapter. Any other
            // context, or null, leads to no action.
            if (mContext != null) {
                if (mContext instanceof CheckListActivity) {
                    ((CheckListActivity) mContext).notifyCheckListAdapterChanged();
                } else if (mContext instanceof CheckListLocationViewActivity) {
                    ((CheckListLocationViewActivity) mContext).notifyCheckListAdapterChanged();
                }
            }
        }

        @Override
        public void run() {
            // A new client is built for every download and kept local to this task, so tasks
            // running at the same time do not share a reference.
            HttpClient client = null;
            // Which HttpClient is built follows the app-wide isRequestBySSLClient setting. The SSL
            // branch gets its client from HttpsUtil.
            if (CAMApp.getInstance().isRequestBySSLClient()) {
                try {
                    client = new HttpsUtil().getSSLHttpClient(CAMApp.getInstance(), "dakahrhttps.bks", "<keystore-password>",
                            "dakahrhttps.bks", "<keystore-password>");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                HttpParams params = new BasicHttpParams();
                if (params.getParameter(ConnRouteParams.DEFAULT_PROXY) != null) {
                    params.removeParameter(ConnRouteParams.DEFAULT_PROXY);
                }
                // Setting DEFAULT_PROXY to ConnRouteParams.NO_HOST makes Apache HttpClient connect
                // directly, without any proxy.
                params.setParameter(ConnRouteParams.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
                client = new DefaultHttpClient(params);
            }

            // In Apache HttpClient, executionCount is 1 after the first failure. Counts 1 to 4 may
            // retry and 5 stops, so a request runs at most five times. Any IOException type not
            // listed here fails at once.
            HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
                @Override
                public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                    // 设置恢复策略，在发生异常时候自动重试
                    if (executionCount >= 5) {// 如果超过最大重试次数,那么就不要继续了
                        return false;
                    }
                    if (exception instanceof NoHttpResponseException) {// 如果服务器丢掉了连接，那么就重试
                        return true;
                    }
                    if (exception instanceof ClientProtocolException) {
                        return true;
                    }
                    if (exception instanceof SocketTimeoutException) {// 超时
                        return true;
                    }
                    if (exception instanceof ConnectTimeoutException) {// 超时
                        return true;
                    }
                    return false;
                }
            };

            ((AbstractHttpClient) client).setHttpRequestRetryHandler(requestRetryHandler);
            // getJsonEntity builds the body from the bean, the size and the function, which decide
            // whether a thumbnail box is requested.
            HttpPost request = new HttpPost(urlObj.req(Path.PictureDownload));
            request.setEntity(getJsonEntity(this.picInfo, pic_size, this.function));
            HttpResponse response;
            InputStream is;
            Bitmap bitmap = null;
            int resultNum = DOWNLOAD_FAILED;
            try {
                // The call blocks this worker thread, including any retries the handler allows.
                response = client.execute(request);
                // Only HTTP 200 counts as a response with an image. Any other status is logged and
                // reported as DOWNLOAD_FAILED.
                if (response.getStatusLine().getStatusCode() == 200) {
                    is = response.getEntity().getContent();
                    CAMLog.v("respone phototransfer Download", "success");

                    try {
                        // A decode exception is swallowed here and leaves bitmap null.
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (Exception e) {
                    }

                    try {
                        String pathDir = FileUtils.getFullImageDownPathDir();
                        // The directory starts as the full-image directory, and only functions 1
                        // to 5, 22 and 24 replace it. Functions 1 and 2 use the app file root from
                        // Android 11 (API R) on, and FileTools.IMAGE_PATH before that. Any other
                        // function, for example 9, keeps the default.
                        switch (this.function) {
                            case 0:
                                pathDir = FileUtils.getFullImageDownPathDir();
                                break;
                            case 1:
                            case 2:
                                pathDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                        ? Tools.getFileRoot(null) : FileTools.IMAGE_PATH;
                                break;
                            case 3:
                                pathDir = FileUtils.getLeaveProveImagePathDir();
                                break;
                            case 4:
                                pathDir = FileUtils.getChatImagePathDir();
                                break;
                            case 5:
                                pathDir = FileUtils.getAvatarImagePathDir();
                                break;
                            case 22:
                                pathDir = FileUtils.getGHWorklogPicPathDir();
                                break;
                            case 24:
                                pathDir = FileUtils.getPatcheckPicPathDir();
                                break;
                        }

                        // For chat and avatar the file is saved under a ".cam" name, and the cache
                        // key below is the saved file's path, as ImageWorker builds it.
                        if (this.function == 4 || this.function == 5) {
                            // The file name is the size prefix plus the name, for example
                            // "small_a.cam" for chat and avatar, or "small_a.jpg" for the rest.
                            FileUtil.saveBitmap(mContext, pathDir + File.separator,
                                    pic_size + "_" + getCamSuffixPicName(picInfo), bitmap);
                        } else {
                            FileUtil.saveBitmap(mContext, pathDir + File.separator,
                                    pic_size + "_" + picInfo.getPicName(), bitmap);
                        }
                        is.close();

                        if (listener != null) {
                            listener.addCache(pathDir + File.separator + pic_size + "_" + (this.function == 4 || this.function == 5
                                    ? getCamSuffixPicName(picInfo) : picInfo.getPicName()), bitmap);
                        }

                        // Success is set only after saving and caching have both returned, so a
                        // save that throws reports DOWNLOAD_FAILED even when the bitmap decoded.
                        resultNum = DOWNLOAD_SUCCESS;
                    } catch (Exception e) {
                        CAMLog.v("respone phototransfer Download", "fail2" + e.toString());
                    }
                } else {
                    CAMLog.v("respone phototransfer Download", "fail1" + response.getStatusLine().getStatusCode());
                }
            } catch (Exception e) {
                CAMLog.v("respone phototransfer Download", "fail2" + e.toString());
            }
            // The name-based key is removed on every outcome and before reporting, so a later
            // downloadPhoto for the same size and name can start again.
            app.getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name() +
                    "_" + pic_size + "_" + picInfo.getPicName());
            // With a callback set, only mBack hears the result, and no ImageView is updated from
            // this task.
            if (mBack != null) {
                mBack.onPostExecute(resultNum);
            } else {
                Message msg = new Message();
                msg.what = resultNum;
                msg.obj = bitmap;
                loadFinishHandler.sendMessage(msg);
            }
        }

        /**
         * Runs on the main looper and sets the decoded bitmap on the view when both exist.
         */
        private Handler loadFinishHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // mBack is read again here, so a callback set after run checked it still receives
                // the result.
                if (mBack != null) {
                    mBack.onPostExecute(msg.what);
                }
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        if (mImageView != null) {
                            // This assigns PhotoTransfer's bitmap field, because run's local
                            // variable is not in scope inside this handler.
                            bitmap = (Bitmap) msg.obj;
                            if (bitmap != null) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    case DOWNLOAD_FAILED:

                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Builds the PictureDownload body: tenant, staff id, picture name, upload time and
     * immobilize=true. Only the "small" size adds target dimensions. Any other size, or null,
     * sends no dw or dh.
     */
    private StringEntity getJsonEntity(PicInfo pInfo, String pic_size, int function) {
        JSONObject obj = new JSONObject();
        StringEntity data = null;
        try {
            obj.put("tenantid", this.app.getTenant());

            // The bean's own staff id is preferred. If it is empty, the static CAMApp.userId is
            // sent instead.
            if (!StringUtil.isEmpty(pInfo.getStaffID())) {
                obj.put("staffid", pInfo.getStaffID());
            } else {
                obj.put("staffid", CAMApp.userId);
            }
            obj.put("picname", pInfo.getPicName());
            obj.put("uploadtime", pInfo.getUploadTime());
            obj.put("immobilize", true);

            if (pic_size != null && pic_size.equals("small")) {
                if (function == 4) {
                    int mHeight = DensityUtil.getScreenHeight(CAMApp.getInstance());
                    // For chat, the box comes from the screen height in integer arithmetic. On a
                    // 1920 px screen, dw = 1920*2/15 = 256 and dh = 1920/5 = 384.
                    obj.put("dw", mHeight * 2 / 15);
                    obj.put("dh", mHeight / 5);
                } else {
                    // Other functions request a square whose sides are both
                    // PicInfo.getPhotoItemWitdh(context, 4).
                    obj.put("dw", PicInfo.getPhotoItemWitdh(mContext, 4));
                    obj.put("dh", PicInfo.getPhotoItemWitdh(mContext, 4));
                }
            }
            // If a JSON or encoding exception is thrown, data stays null and null is returned.
            data = new StringEntity(obj.toString(), "utf-8");
            CAMLog.v("respone phototransfer Download", "build JSONObject : " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void downloadPic(ImageView imageView, PicInfo pInfo, String picsize, DownloadFinishListener listener, int function) {
        try {
            // onPreExecute fires before the dedup check below, so it also fires for a call that
            // returns early as a duplicate.
            if (mBack != null) {
                mBack.onPreExecute();
            }

            // Keyed by file id, not by name: "PictureDownload_small_" + fileId. This key is
            // separate from the name-based one that downloadPhoto checks first.
            if (this.app.getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name() + "_" + picsize + "_" + pInfo.getFileId())) {
                return;
            }

            // GetUrlHandler receives the lookup result on the main thread and starts the actual
            // file transfer from there.
            GetDownloadUrlTask task = new GetDownloadUrlTask(CAMApp.getInstance(), new GetUrlHandler(pInfo, imageView, picsize, listener, function), null, null);
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(Path.DiskGetUrl));
            JSONObject obj = new JSONObject();
            obj.put("fileid", pInfo.getFileId());

            // For "small", quality 50 and a target box are requested. Function 4 also sends
            // cut=false, with the same screen-height box as getJsonEntity, for example 256 by 384
            // on a 1920 px screen.
            if (picsize != null && picsize.equals("small")) {
                obj.put("quality", 50);
                if (function == 4) {
                    obj.put("cut", false);
                    int mHeight = DensityUtil.getScreenHeight(CAMApp.getInstance());
                    obj.put("width", mHeight * 2 / 15);
                    obj.put("height", mHeight / 5);
                } else {
                    obj.put("width", PicInfo.getPhotoItemWitdh(mContext, 4));
                    obj.put("height", PicInfo.getPhotoItemWitdh(mContext, 4));
                }
            }

            request.setEntity(new StringEntity(obj.toString(), "utf-8"));
            // Runs on ThreadUtilUnlimited's pool instead of AsyncTask's default serial executor,
            // so several lookups do not queue behind one another.
            task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(request));
            // Registered after execution starts. GetUrlHandler removes this key on transfer
            // success and failure, and on codes 101 and 9702.
            this.app.getAsyncTaskMap().put(Path.PictureDownload.name() + "_" + picsize + "_" + pInfo.getFileId(), task);
        } catch (Exception e) {
            CAMLog.e(TAG, "获取图片下载url" + e.toString());
        }
    }

    /**
     * Position-aware twin of the method above. The only difference is the GetUrlHandler
     * constructor, which records the position for the tag check in downFinishHandler.
     */
    private void downloadPic(ImageView imageView, int position, PicInfo pInfo, String picsize, DownloadFinishListener listener, int function) {
        try {
            if (mBack != null) {
                mBack.onPreExecute();
            }

            if (this.app.getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name() + "_" + picsize + "_" + pInfo.getFileId())) {
                return;
            }

            GetDownloadUrlTask task = new GetDownloadUrlTask(CAMApp.getInstance(), new GetUrlHandler(pInfo, position, imageView, picsize, listener, function), null, null);
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(Path.DiskGetUrl));
            JSONObject obj = new JSONObject();
            obj.put("fileid", pInfo.getFileId());

            if (picsize != null && picsize.equals("small")) {
                obj.put("quality", 50);
                if (function == 4) {
                    obj.put("cut", false);
                    int mHeight = DensityUtil.getScreenHeight(CAMApp.getInstance());
                    obj.put("width", mHeight * 2 / 15);
                    obj.put("height", mHeight / 5);
                } else {
                    obj.put("width", PicInfo.getPhotoItemWitdh(mContext, 4));
                    obj.put("height", PicInfo.getPhotoItemWitdh(mContext, 4));
                }
            }

            request.setEntity(new StringEntity(obj.toString(), "utf-8"));
            task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(request));
            this.app.getAsyncTaskMap().put(Path.PictureDownload.name() + "_" + picsize + "_" + pInfo.getFileId(), task);
        } catch (Exception e) {
            CAMLog.e(TAG, "获取图片下载url" + e.toString());
        }
    }

    /**
     * 转换下载任务的功能类型
     *
     */
    private int convertFunction(int applyType) {
        // Maps an apply type to the function code given to DownFile. Only 2→1, 3→2, 4→3, 5→4 and
        // 6→5 change the value. The other listed codes map to themselves, and any unlisted code,
        // for example 7 or 10, becomes 0.
        switch (applyType) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 8:
                return 8;
            case 9:
                return 9;
            case 11:
                return 11;
            case 14:
                return 14;
            case 15:
                return 15;
            case 17:
                return 17;
            case 18:
                return 18;
            case 20:
                return 20;
            case 22:
                return 22;
            case 23:
                return 23;
            case 24:
                return 24;
            case 27:
                return 27;
            case 28:
                return 28;
            case 29:
                return 29;
            case 1100:
                return 1100;
            default:
                return 0;
        }

    }

    /**
     * 获取图片保存路径
     *
     */
    private String getPathByFunction(int applyType) {
        // Directory where GetUrlHandler reads back the downloaded file. Code 0 and any unlisted
        // code, for example 6, keep the full-image directory. Codes 1 and 2 choose by SDK level,
        // as DownloadPicTsk does, and codes 15 and 17 share the mission directory.
        String pathDir = FileUtils.getFullImageDownPathDir();
        switch (applyType) {
            case 0:
                pathDir = FileUtils.getFullImageDownPathDir();
                break;
            case 1:
                pathDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? Tools.getFileRoot(null) : FileTools.IMAGE_PATH;
                break;
            case 2:
                pathDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? Tools.getFileRoot(null) : FileTools.IMAGE_PATH;
                break;
            case 3:
                pathDir = FileUtils.getLeaveProveImagePathDir();
                break;
            case 4:
                pathDir = FileUtils.getChatImagePathDir();
                break;
            case 5:
                pathDir = FileUtils.getAvatarImagePathDir();
                break;
            case 8:
                pathDir = FileUtils.getApplyFilePathDir();
                break;
            case 9:
                pathDir = FileUtils.getVisitImagePathDir();
                break;
            case 11:
                pathDir = FileUtils.getFaceFilePathDir();
                break;
            case 14:
                pathDir = FileUtils.getFaceCollFilePathDir();
                break;
            case 15:
                pathDir = FileUtils.getMissionFilePathDir();
                break;
            case 17:
                pathDir = FileUtils.getMissionFilePathDir();
                break;
            case 18:
                pathDir = FileUtils.getLogVoicePathDir();
                break;
            case 20:
                pathDir = FileUtils.getMeetPicPathDir();
                break;
            case 22:
                pathDir = FileUtils.getGHWorklogPicPathDir();
                break;
            case 23:
                pathDir = FileUtils.getMeetingRoomPicPathDir();
                break;
            case 24:
                pathDir = FileUtils.getPatcheckPicPathDir();
                break;
            case 27:
                pathDir = FileUtils.getOCRPicPathDir();
                break;
            case 28:
                pathDir = FileUtils.getCustomerifoPicPathDir();
                break;
            case 29:
                pathDir = FileUtils.getNewsPicPathDir();
                break;
            case 1100:
                pathDir = FileUtils.getExternalTodoPicPathDir();
                break;
        }
        return pathDir;
    }

    /**
     * Main-thread handler for the URL lookup. Code 0 with a non-empty "extra_url" starts a
     * DownFile transfer. Codes 101 and 9702 end the download as failed, and other codes are
     * ignored. After a successful transfer the file is decoded from disk with downsampling,
     * cached, and shown through downFinishHandler.
     */
    private class GetUrlHandler extends Handler {
        private Bitmap bitmap;
        /**
         * A position of -1 means no tag check: the bitmap is set on whatever view was passed in.
         */
        private int position = -1;
        private PicInfo picInfo = null;
        private ImageView imageView;
        private ImageWorker.DownloadFinishListener listener;
        private String picsize;
        private int function;

        public GetUrlHandler(PicInfo pInfo, int position, ImageView imageView, final String picsize,
                             ImageWorker.DownloadFinishListener listener, int function) {
            super(mContext.getMainLooper());
            this.picInfo = pInfo;
            this.imageView = imageView;
            this.listener = listener;
            this.function = function;
            this.picsize = picsize;
            this.position = position;
        }

        /**
         * This constructor leaves position at -1.
         */
        public GetUrlHandler(PicInfo pInfo, ImageView imageView, final String picsize,
                             ImageWorker.DownloadFinishListener listener, int function) {
            super(mContext.getMainLooper());
            this.picInfo = pInfo;
            this.imageView = imageView;
            this.listener = listener;
            this.function = function;
            this.picsize = picsize;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        String url = bundle.getString("extra_url");
                        // Extra HTTP headers returned by the lookup are passed on to DownFile.
                        final ArrayList heads = (ArrayList) bundle.getSerializable("extra_heads");

                        if (!StringUtil.isEmpty(url)) {
                            // 聊天、头像、拜访图片以 .cam 后缀保存
                            final String pvalue = this.function == 4 || this.function == 5 || this.function == 9
                                    ? this.picsize + "_" + getCamSuffixPicName(this.picInfo)
                                    : this.picsize + "_" + this.picInfo.getPicName();
                            // Function 4, size "small" and file id "f1" give the thread id
                            // "4_small_f1". It names the DownFile task in the runnable control,
                            // which is removed from it on success and on failure.
                            final String threadID = (this.function + "_" + picsize + "_" + picInfo.getFileId());

                            // DownFile receives the URL, the save name pvalue,
                            // convertFunction(function) and the headers. The callbacks below run
                            // when the transfer ends.
                            DownFile fileInfo = new DownFile(url, pvalue, convertFunction(this.function), heads, new FileListener() {

                                @Override
                                public void onSuccess(String result, byte[] data) {
                                    // The file-id key is removed first, so a new request for the
                                    // same file may start while this one is still decoding.
                                    app.getAsyncTaskMap().remove(Path.PictureDownload.name() +
                                            "_" + picsize + "_" + picInfo.getFileId());

                                    CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadID);
                                    try {
                                        String pathDir = getPathByFunction(function);
                                        // This stream feeds the real decode. decodeFile below
                                        // reads the same path separately, only to learn the image
                                        // bounds. A missing file throws FileNotFoundException and
                                        // reports failure.
                                        FileInputStream fis = new FileInputStream(pathDir + File.separator + pvalue);
                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        opts.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(pathDir + File.separator + pvalue, opts);
                                        int height = opts.outHeight;
                                        int width = opts.outWidth;

                                        // The target box follows the image's orientation. Portrait
                                        // fits within 640 wide by 960 high, landscape within 960
                                        // by 640, and only images larger than the box are scaled.
                                        if (height > width) {
                                            int mMaxHeight = 960;
                                            int mMaxWidth = 640;
                                            float aspecRatio = (float) width / height;
                                            if (height > mMaxHeight || width > mMaxWidth) {
                                                // Example: 1200 wide by 3000 high gives a ratio of
                                                // 0.4, below 2/3, so height is the limit. Width =
                                                // 960/3000*1200 = 384 and height = 960.
                                                if ((float) 2 / 3 > aspecRatio) {
                                                    width = (int) ((float) mMaxHeight / height * width);
                                                    height = mMaxHeight;
                                                } else if ((float) 2 / 3 < aspecRatio) {
                                                    // Example: 900 wide by 1000 high gives a ratio of
                                                    // 0.9, above 2/3, so width is the limit. Height =
                                                    // 640/900*1000 = 711 after truncation, and width =
                                                    // 640.
                                                    height = (int) ((float) mMaxWidth / width * height);
                                                    width = mMaxWidth;
                                                } else {
                                                    // An exact 2:3 image, for example 1280 by 1920, maps
                                                    // straight to 640 by 960.
                                                    height = mMaxHeight;
                                                    width = mMaxWidth;
                                                }
                                            }
                                        } else {
                                            int mMaxHeight = 640;
                                            int mMaxWidth = 960;
                                            float aspecRatio = (float) width / height;
                                            if (height > mMaxHeight || width > mMaxWidth) {
                                                // Example: 2000 wide by 1500 high gives a ratio of
                                                // about 1.33, below 1.5, so height is the limit.
                                                // Width = 640/1500*2000 = 853 and height = 640.
                                                if ((float) 3 / 2 > aspecRatio) {
                                                    width = (int) ((float) mMaxHeight / height * width);
                                                    height = mMaxHeight;
                                                } else if ((float) 3 / 2 < aspecRatio) {
                                                    // Example: 4000 wide by 1000 high gives a ratio of
                                                    // 4, above 1.5, so width is the limit. Height =
                                                    // 960/4000*1000 = 240 and width = 960.
                                                    height = (int) ((float) mMaxWidth / width * height);
                                                    width = mMaxWidth;
                                                } else {
                                                    height = mMaxHeight;
                                                    width = mMaxWidth;
                                                }
                                            }
                                        }
                                        // The target box only feeds
                                        // ImageUtils.calculateInSampleSize. The decoded size then
                                        // follows from that sample factor and need not match the
                                        // box exactly.
                                        opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, width, height);
                                        opts.inJustDecodeBounds = false;
                                        opts.inDither = false;
                                        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4,
                                        // and has no alpha. inPurgeable and inInputShareable are
                                        // ignored from Android 5.0 on.
                                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                                        opts.inPurgeable = true;
                                        opts.inInputShareable = true;
                                        // The decoder gets a 16 KB scratch buffer.
                                        opts.inTempStorage = new byte[16 * 1024];
                                        try {
                                            // An OutOfMemoryError from the decode is caught and
                                            // only logged.
                                            bitmap = BitmapFactory.decodeStream(fis, null, opts);
                                        } catch (OutOfMemoryError et) {
                                            et.printStackTrace();
                                            CAMLog.e(TAG, "phototransfer out of memory0");
                                        }

                                        // The cache key is the saved file's path. Because pvalue
                                        // already begins with the size, it looks like dir +
                                        // "/small_a.cam".
                                        if (listener != null) {
                                            // pvalue already starts with picsize, so the cache
                                            // key is the saved file's path, for example
                                            // "<dir>/small_a.cam", as ImageWorker builds it.
                                            listener.addCache(pathDir + File.separator + pvalue, bitmap);
                                        }

                                        // Here the view is updated and mBack is told as well. A
                                        // callback does not take the place of display, as it does
                                        // in the other workers.
                                        Message msg = new Message();
                                        msg.what = DOWNLOAD_SUCCESS;
                                        msg.obj = bitmap;
                                        downFinishHandler.sendMessage(msg);//download_success
                                        if (mBack != null) {
                                            mBack.onPostExecute(DOWNLOAD_SUCCESS);
                                        }
                                        CAMLog.v(TAG, "download success" + pvalue);
                                    } catch (FileNotFoundException ec) {
                                        ec.printStackTrace();
                                        if (mBack != null) {
                                            mBack.onPostExecute(DOWNLOAD_FAILED);
                                        }
                                        CAMLog.e(TAG, "download fail" + ec.toString());
                                    }
                                }

                                @Override
                                public void onProgress(long downloaded, long total) {
                                    // Progress is logged as a whole percent: 512 of 2048 bytes
                                    // gives 25.
                                    CAMLog.v(TAG, "download pro" + (int) (downloaded * 100 / total));
                                }

                                @Override
                                public void onFailure(Exception exception, String errorMsg) {
                                    // On failure, the file-id key and the DownFile task are
                                    // removed so that a later call can retry. The view keeps
                                    // whatever it already showed.
                                    app.getAsyncTaskMap().remove(Path.PictureDownload.name() +
                                            "_" + picsize + "_" + picInfo.getFileId());
                                    CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadID);
                                    if (exception != null) {
                                        CAMLog.e(TAG, "download fail" + exception.toString());
                                    }

                                    if (!StringUtil.isEmpty(errorMsg)) {
                                        CAMLog.e(TAG, "download fail" + errorMsg);
                                    }

                                    if (mBack != null) {
                                        mBack.onPostExecute(DOWNLOAD_FAILED);
                                    }
                                }
                            });

                            // The task is added under its thread id before start, which finds it
                            // by that same id.
                            fileInfo.setThreadID(threadID);
                            CAMApp.getInstance().getDownFileRunnableControlInst().addTask(fileInfo);
                            CAMApp.getInstance().getDownFileRunnableControlInst().start(threadID);
                        }
                    }
                    break;
                // Code 101 from the lookup ends the download as failed and clears the file-id key.
                // Nothing is shown.
                case 101:
                    if (mBack != null) {
                        mBack.onPostExecute(DOWNLOAD_FAILED);
                    }
                    if (app != null) {
                        if (picInfo != null) {
                            app.getAsyncTaskMap().remove(Path.PictureDownload.name() + "_" + picsize + "_" + picInfo.getFileId());
                        }
                    }
                    break;
                // Code 9702 ends the download exactly as code 101 does.
                case 9702:
                    if (mBack != null) {
                        mBack.onPostExecute(DOWNLOAD_FAILED);
                    }
                    if (app != null) {
                        if (picInfo != null) {
                            app.getAsyncTaskMap().remove(Path.PictureDownload.name() + "_" + picsize + "_" + picInfo.getFileId());
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * 下载完成后显示图片
         */
        private Handler downFinishHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        if (imageView != null) {
                            bitmap = (Bitmap) msg.obj;
                            if (bitmap != null) {
                                // With position -1 the bitmap is set directly. Otherwise it is set
                                // only if the view's tag still equals the Integer position, so a
                                // recycled list row that now shows another item keeps its own
                                // image.
                                if (position == -1) {
                                    imageView.setImageBitmap(bitmap);
                                } else {
                                    if (imageView.getTag() != null && imageView.getTag().equals(position)) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

}
