/*
 * Applies the local effects of a meeting edit once the server has accepted it. The caller supplies
 * the edited MeetingBean and the changed members, then runs the task with its request. On success,
 * onPostExecute writes the meeting and member rows for the current tenant, queues uploads of newly
 * added pictures and files, and starts DelTask to drop removed attachments from the local
 * databases. It then sends what=0. Cancellation or a rejected reply sends what=101 instead, and
 * only the rejected case carries the server's explanation in a Bundle.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.bean.ChangedMembers;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.db.MeetFileDbHelper;
import com.cyvonia.cam.android.meeting.db.PictureDbHelper;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class ModifyMeetTask extends BaseAsyncTask {

    public static final String TAG = "respone ModifyMeetTask task";
    /**
     * This is the Bundle key for the failure text. The Bundle is placed in msg.obj, not set with
     * setData, so receivers must read it from obj.
     */
    public static final String EXTRA_ERR_INFO = "extra_err_info";
    /**
     * If this is null, success skips all database, upload and delete work but still sends what=0.
     */
    private MeetingBean mMeetBean;
    /**
     * GetAttdsCCsUtil.getChangedByMemberList splits this list into members to delete and members
     * to replace.
     */
    private ArrayList<MeetMember> changedMembers;
    

    public ModifyMeetTask(
            Context context,
            Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskPool,
            MeetingBean meetingBean,ArrayList<MeetMember> changedMembers) {
        super(context, handler, taskPool);
        this.mMeetBean = meetingBean;
        this.changedMembers = changedMembers;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Cancellation also reports what=101, but with no Bundle, so a what=101 handler must allow
        // msg.obj to be null.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if (Helper.check(result)) {
            // The server's updatetime is used, or the current server time from CAMApp when the
            // reply lacks that field.
            long updateTime = result.optLong("updatetime", CAMApp.getServerTimeLong());
            //修改会议数据库
            if (mMeetBean != null) {
                mMeetBean.setUpdatetime(updateTime);
                // The bean is marked read (1) with the new time before replaceMeeting stores the
                // whole bean.
                mMeetBean.setIsread(1);
                CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).replaceMeeting(mMeetBean);
            //修改人员数据库
                String meetId = mMeetBean.getId();
                // The member, picture and file steps all key on the meeting id, so an empty id
                // skips them. DelTask below still runs in that case.
                if(!StringUtil.isEmpty(meetId)){
                ChangedMembers minfo = GetAttdsCCsUtil.getChangedByMemberList(changedMembers);
                // Removed members are deleted before the changed ones are written with
                // replaceMeetMemeber for the same meeting.
                CAMApp.getInstance().getMeetMemberDbHelper(CAMApp.getInstance().getTenant()).delStaffs(meetId, minfo.delMembers);
                CAMApp.getInstance().getMeetMemberDbHelper(CAMApp.getInstance().getTenant()).replaceMeetMemeber(meetId, minfo.changedMembers);

                    //图片文件上传
                    PhotoTransfer transfer = new PhotoTransfer(mContext, CAMApp.getInstance());
                    // Only pictures without a recordId are treated as new and uploaded, with the
                    // fixed argument 20. From three pictures where one has recordId "" and two
                    // carry ids, only one goes to uploadMeetImgList.
                    if (mMeetBean.getPicList() != null && mMeetBean.getPicList().size() > 0) {
                        ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
                        for (int i = 0; i < mMeetBean.getPicList().size(); i++) {
                            PicInfo info = mMeetBean.getPicList().get(i);
                            if(info.getRecordId()==null||info.getRecordId().equals("")){
                                pics.add(info);
                            }
                        }
                        if(pics.size()>0){
                            transfer.uploadMeetImgList(pics, meetId, 20);
                        }
                    }

                    //文件传输
                    if (mMeetBean.getFileList() != null && mMeetBean.getFileList().size() > 0) {
                        ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
                        for (int i = 0; i < mMeetBean.getFileList().size(); i++) {
                            FileBean info = mMeetBean.getFileList().get(i);
                            // A new file gets the meeting id as its recordId and status 1. These
                            // edits change the bean's own FileBean objects, and they happen before
                            // the files are saved and handed to the service.
                            if(info.getRecordId() == null || info.getRecordId().equals("")){
                                info.setRecordId(meetId);
                                info.setStatus(1);
                                fileBeans.add(info);
                            }
                        }
                        if (fileBeans.size()>0) {
                            // The file rows are stored before the service starts. The same list
                            // then travels in the intent as "extra_file_bean", with function 19.
                            CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant()).replaceFile(fileBeans);
                            //开启上传服务
                            Intent upfileIntent = new Intent();
                            upfileIntent.setClass(mContext, NewFileUploadService.class);
                            upfileIntent.putExtra("extra_file_bean", fileBeans);
                            upfileIntent.putExtra("function", 19);
                            mContext.startService(upfileIntent);
                        }
                    }
                }

                /*
                 * 成功之后删掉图片和文件
                 */
                new DelTask(mMeetBean).execute("");
            }
            
            // what=0 is sent whenever the check passes, even when mMeetBean was null.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            // The explanation field is preferred and message is the fallback. If both are absent,
            // info stays "", and that is what reaches T.showShort and the Bundle.
            String info = result.optString("explanation", "");
            if (info.equals("")) {
                info = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), info);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                Bundle b = new Bundle();
                b.putString(EXTRA_ERR_INFO, info);
                msg.obj = b;
                mHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Deletes from the local picture and file databases the entries the edit removed, running in
     * doInBackground of android.os.AsyncTask. Its String parameter and result are unused.
     */
    class DelTask extends android.os.AsyncTask<String, Integer, String> {

        /**
         * This field shadows the outer mMeetBean; it holds the bean passed to the constructor.
         */
        MeetingBean mMeetBean;
        PictureDbHelper picHelper;
        MeetFileDbHelper fileHelper;

        public DelTask(MeetingBean mMeetBean) {
            this.mMeetBean = mMeetBean;
            // Both helpers are resolved here for the tenant current at construction, not when the
            // background work runs.
            this.picHelper = CAMApp.getInstance().getPictuerDbHelper(
                    CAMApp.getInstance().getTenant());
            this.fileHelper = CAMApp.getInstance().getMeetFileDbHelper(
                    CAMApp.getInstance().getTenant());
        }

        @Override
        protected String doInBackground(String... params) {
            // Only pictures that carry a recordId are deleted, keyed by fileId. Pictures never
            // stored under a record are skipped.
            if (mMeetBean.getDelPicList() != null) {
                if (mMeetBean.getDelPicList() != null
                        && mMeetBean.getDelPicList().size() > 0) {
                    for (int i = 0; i < mMeetBean.getDelPicList().size(); i++) {
                        PicInfo info = mMeetBean.getDelPicList().get(i);
                        if (info.getRecordId() != null
                                && !info.getRecordId().equals("")) {
                            picHelper.deleFile(info.getFileId());
                        }
                    }
                }
            }
            // Files follow the same rule but are deleted by their id, not a file id.
            if (mMeetBean.getDelFileList() != null
                    && mMeetBean.getDelFileList().size() > 0) {
                for (int i = 0; i < mMeetBean.getDelFileList().size(); i++) {
                    FileBean info = mMeetBean.getDelFileList().get(i);
                    if (info.getRecordId() != null
                            && !info.getRecordId().equals("")) {
                        fileHelper.deleFile(info.getId());
                    }
                }
            }
            
            return null;
        }

    }

}
