/*
 * Builds a JSON body from an MRBean to save a meeting room, posts it on the thread pool, and on
 * success copies the returned id into the bean, stamps that id on its pictures and starts
 * uploading the pictures that have no file id yet. The request carries only each picture's md5 and
 * size; the files themselves go later through PhotoTransfer. exe must run before the result
 * arrives, since onPostExecute reads the bean that exe stores. The handler gets what 0 on success,
 * 4 on cancel, or the message from createLogicErrorMsg otherwise.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMRTask extends BaseAsyncTask {

    /**
     * Set by exe and read again in onPostExecute, where it receives the server's id and supplies
     * the pictures to upload.
     */
    private MRBean mrBean;

    public AddMRTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(context, handler, tasks);

    }

    /**
     * Most optional fields are left out of the body when they are empty or not set, so the server
     * sees no key rather than a blank one. The id is sent only when the bean already has one.
     */
    public void exe(MRBean bean) {
        mrBean = bean;
        HttpPost httpPost = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.MeetingRoomAdd));
        JSONObject params = new JSONObject();
        try {
            if (!StringUtil.isEmpty(bean.code)) {
                params.put("code", bean.code);
            }
            if (!TextUtils.isEmpty(bean.getId())) {
                params.put("id", bean.getId());
            }
            params.put("name", bean.getName());
            params.put("groupname", bean.getGroupName());
            // The test is >= 0, so a price of 0 is sent as "unitprice":0, while a negative value
            // such as -1 leaves the key out. The same rule applies to discount below.
            if (bean.unitprice >= 0) {
                params.put("unitprice", bean.unitprice);
            }
            if (bean.pricemodeBean != null
                    && !StringUtil.isEmpty(bean.pricemodeBean.code)) {
                params.put("pricemodecode", bean.pricemodeBean.code);
            }
            // The app-wide flag picks one of two discount forms: a code taken from discountBean,
            // or the numeric discount. The other form is never sent.
            if (CAMApp.isEIPMeetManage) {
                if (bean.discountBean != null
                        && !StringUtil.isEmpty(bean.discountBean.code)) {
                    params.put("discountcode", bean.discountBean.code);
                }
            } else {
                if (bean.discount >= 0) {
                    params.put("discount", bean.discount);
                }
            }

            // opendate
            if ((null != bean.getOpenDateBean())) {
                if (!TextUtils.isEmpty(bean.getOpenDateBean().id)) {
                    params.put("opendate", bean.getOpenDateBean().id);
                }
            }

            // openstarttime
            // openendtime
            if (bean.getOpenStartTime() > 0 && bean.getOpenEndTime() > 0) {

                params.put("openstarttime", DateFormatUtil.LEAVE_TIME_FORMATE
                        .format(bean.getOpenStartTime()));
                params.put("openendtime", DateFormatUtil.LEAVE_TIME_FORMATE
                        .format(bean.getOpenEndTime()));
            }

            // This object is always put under "pictures", so the body holds an empty object when
            // there is nothing to add or delete.
            JSONObject picParams = new JSONObject();
            if (bean.getPics() != null && bean.getPics().size() > 0) {
                JSONArray arry = new JSONArray();
                for (int i = 0; i < bean.getPics().size(); i++) {
                    JSONObject object = new JSONObject();
                    PicInfo item = bean.getPics().get(i);
                    if (!TextUtils.isEmpty(item.getPath())) {
                        File file = new File(item.getPath());
                        // Entries with an empty path or a missing file are skipped. The array can
                        // therefore be shorter than getPics(), and if it ends up empty the
                        // "addpictures" key is left out.
                        if (file.exists()) {
                            object.put("md5",
                                    MD5.fileToMD5(item.getPath()));
                            object.put("size",
                                    FileUtil.getFileSizes(item.getPath()));
                            arry.put(object);
                        }
                    }
                }
                if (arry.length() > 0) {
                    picParams.put("addpictures", arry);
                }
            }

            // Deletions are sent as the server file ids of the removed pictures, not as local
            // paths.
            if (bean.getDelPicList() != null && bean.getDelPicList().size() > 0) {
                JSONArray arry = new JSONArray();
                for (int i = 0; i < bean.getDelPicList().size(); i++) {
                    arry.put(bean.getDelPicList().get(i).getFileId());
                }
                picParams.put("deletepictures", arry);
            }
            params.put("pictures", picParams);

            // container
            if (bean.getContainer() > 0) {
                params.put("container", bean.getContainer());
            }

            // area
            if (bean.getArea() > 0) {
                params.put("area", bean.getArea());
            }

            // facilities
            if (bean.getFacilities() != null
                    && bean.getFacilities().size() > 0) {
                JSONArray arry = new JSONArray();
                for (int i = 0; i < bean.getFacilities().size(); i++) {

                    arry.put(bean.getFacilities().get(i).id);
                }
                params.put("facilityids", arry);
            }

            // auditor
            if (bean.auditors != null && bean.auditors.size() > 0) {
                JSONArray arry = new JSONArray();
                for (String auditor : bean.auditors) {
                    arry.put(auditor);
                }
                params.put("auditorids", arry);
            }

            //bookdids
            if (bean.getBookDepts() != null && bean.getBookDepts().size() > 0) {
                JSONArray arry = new JSONArray();
                for (int i = 0; i < bean.getBookDepts().size(); i++) {
                    arry.put(bean.getBookDepts().get(i));
                }
                params.put("bookdids", arry);
            }
            //bookpids
            if (bean.getBookStaffs() != null && bean.getBookStaffs().size() > 0) {
                JSONArray arry = new JSONArray();
                for (int i = 0; i < bean.getBookStaffs().size(); i++) {
                    arry.put(bean.getBookStaffs().get(i));
                }
                params.put("bookpids", arry);
            }

            //remark
            if (!TextUtils.isEmpty(bean.getRemark())) {
                params.put("remark", bean.getRemark());
            }

            //location
            params.put("location", bean.getLocation());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("MeetingRoomAdd", params.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(entity);
        // The HttpJson wrapper carries the prepared post, and its JSON result comes back to
        // onPostExecute.
        executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(
                httpPost));
    }

    @Override
    protected void onPostExecute(JSONObject obj) {
        super.onPostExecute(obj);
        // A cancelled task reports only what 4 and skips the id, picture and success handling.
        if (isCancelled()) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        // The id from the response replaces the bean's id only when it is non-empty, so a reply
        // without an id leaves any id already on the bean in place.
        if (Helper.check(obj)) {
            String mrId = obj.optString("id");
            if (!TextUtils.isEmpty(mrId)) {
                mrBean.setId(mrId);
            }
            if (null != mrBean
                    && !TextUtils.isEmpty(mrBean.getId())) {
                // Every picture gets the room id first, and the upload service receives pictures
                // that carry that record id.
                setPicRecordId(mrBean.getPics(), mrBean.getId());
                ArrayList<PicInfo> list = new ArrayList<PicInfo>();
                for (int i = 0; i < mrBean.getPics().size(); i++) {
                    // An empty file id marks a picture that is not yet stored on the server. For
                    // example, with three pictures where one already has a file id, two are passed
                    // to the upload service.
                    if (TextUtils.isEmpty(mrBean.getPics().get(i).getFileId())) {
                        list.add(mrBean.getPics().get(i));
                    }
                }
                if (list.size() > 0) {
                    new PhotoTransfer(CAMApp.getInstance(), CAMApp.getInstance())
                            .startMRImgUpService(list, mrBean);
                }
            }
            // Success is reported right away; it does not wait for the picture upload, which runs
            // separately.
            if (null != mHandler) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (null != mHandler) {
                mHandler.sendMessage(createLogicErrorMsg(obj));
            }
        }
    }


    /**
     * Writes the same record id on every picture in the list. It does nothing when the list is
     * null or empty, or when the id is empty.
     */
    private void setPicRecordId(
            ArrayList<PicInfo> pics, String recordId) {
        if (pics != null && pics.size() > 0) {
            if (!StringUtil.isEmpty(recordId)) {
                for (int i = 0; i < pics.size(); i++) {
                    pics.get(i).setRecordId(recordId);
                }
            }
        }
    }

}
