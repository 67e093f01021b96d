/*
 * Fetches one page of records from the RecordList endpoint and delivers them to a Handler. exe
 * sends optional staff, type and time filters along with offset and a fixed limit of 20. It also
 * remembers the type id and function type and stamps them on every parsed record. onPostExecute
 * builds RecordBean objects with their auditors and form data; file entries are turned into both
 * FileInfo and PicInfo lists. The handler receives what 0 with the list and a "hasmore" flag, or
 * what 101 on cancellation or failure.
 */
package com.cyvonia.cam.android.supervise.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.supervise.bean.Auditor;
import com.cyvonia.cam.android.supervise.bean.RecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecordTask extends BaseAsyncTask {
    /**
     * Set by exe only when a non-empty type id is given, then copied into every record parsed from
     * the response.
     */
    private String typeId;
    private int functionType;

    public GetRecordTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    /**
     * Offset is sent unchanged and the page size is always 20, so the caller moves the offset
     * forward to read later pages.
     */
    public void exe(String typeid, int functionType, int offset, String staffId,
            long startTime, long endTime) {
        try {
            JSONObject json = new JSONObject();
            // staffid and typeid are sent only when non-empty. functiontype, offset and limit are
            // always sent.
            if (!TextUtils.isEmpty(staffId)) {
                json.put("staffid", staffId);
            }
            if (!TextUtils.isEmpty(typeid)) {
                this.typeId = typeid;
                json.put("typeid", typeid);
            }
            this.functionType = functionType;
            json.put("functiontype", functionType);

            // A start or end time of 0 or less leaves that bound out of the request, which lets
            // the caller pass 0 to mean no limit.
            if (startTime > 0) {

                json.put("starttime", startTime);
            }
            if (endTime > 0) {

                json.put("endtime", endTime);
            }
            json.put("offset", offset);
            json.put("limit", 20);
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.RecordList));
            httpPost.setEntity(entity);
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                    httpPost));
        } catch (Exception e) {
            // Errors here are only printed, and the handler gets no message for them.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        super.onPostExecute(object);

        // Cancellation sends an empty what 101 with a null obj. A server failure also uses 101 but
        // carries a string.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }

        if (Helper.check(object)) {
            ArrayList<RecordBean> recordList = new ArrayList<RecordBean>();
            JSONArray array = object.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject j = array.optJSONObject(i);
                    RecordBean record = new RecordBean();
                    // These two values come from the request made in exe, not from the response.
                    record.functionType = functionType;
                    record.typeId = typeId;
                    record.id = j.optString("id");
                    record.staffId = j.optString("staffid");
                    record.staffName = j.optString("staffname");
                    JSONArray jsonArray = j.optJSONArray("auditors");
                    // When the "auditors" array is missing or empty, record.auditors is left
                    // unassigned.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ArrayList<Auditor> audList = new ArrayList<Auditor>();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            Auditor auditor = new Auditor();
                            JSONObject aName = jsonArray.optJSONObject(k);

                            auditor.auditorId = aName.optString("auditorid");
                            auditor.auditorName = aName.optString("auditorname");
                            audList.add(auditor);
                        }
                        record.auditors = audList;
                    }
                    JSONArray data = j.optJSONArray("formdatas");
                    if (data != null && data.length() > 0) {
                        ArrayList<CustfListFormData> formDataList = new ArrayList<CustfListFormData>();
                        for (int k = 0; k < data.length(); k++) {
                            JSONObject item = data.optJSONObject(k);
                            CustfListFormData formItem = new CustfListFormData();
                            formItem.itemId = item.optString("itemid");
                            formItem.dataType = item.optInt("itemtype");
                            // optDouble gives NaN when a coordinate is missing, so items without a
                            // location hold NaN, not 0.
                            formItem.lat = item.optDouble("lat");
                            formItem.lng = item.optDouble("lng");
                            formItem.text = item.optString("text");
                            formItem.rightText = item.optString("righttext");
                            formItem.rightTextType = item
                                    .optInt("righttexttype");
                            JSONArray files = item.optJSONArray("files");
                            // The same "files" array fills two lists: FileInfo for media and
                            // PicInfo for pictures.
                            if (files != null && files.length() > 0) {
                                formItem.files = getFileinfoListByArray(files);
                                formItem.picList = getPicinfoListByArray(files);
                            }
                            formDataList.add(formItem);
                        }
                        record.formDatas = formDataList;
                    }
                    recordList.add(record);
                }
            }

            if (mHandler != null) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // "hasmore" is false when the server leaves it out.
                bundle.putBoolean("hasmore", object.optBoolean("hasmore"));
                msg.setData(bundle);
                msg.what = 0;
                msg.obj = recordList;
                mHandler.sendMessage(msg);
            }
        } else {
            // Tries four keys in order and keeps the first non-empty one. For example, {"msg":"x"}
            // yields "x", and a response with none of the keys yields "".
            String msgStr = object.optString("explanation", "");
            if (msgStr.equals("")) {
                msgStr = object.optString("message", "");
            }
            if (msgStr.equals("")) {
                msgStr = object.optString("msg", "");
            }
            if (msgStr.equals("")) {
                msgStr = object.optString("retmsg", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = msgStr;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Skips entries that are not objects. Type 1 maps to mediaType 0 and type 2 maps to mediaType
     * 1; any other type keeps FileInfo's default mediaType.
     */
    private static ArrayList<FileInfo> getFileinfoListByArray(JSONArray array) {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject pics = array.optJSONObject(i);
                if (pics != null) {
                    FileInfo info = new FileInfo();
                    info.setUrl(pics.optString("url"));
                    info.setFile_type(pics.optInt("type"));
                    info.setFileId(pics.optString("fileid"));
                    int type = pics.optInt("type");
                    if (type == 1) {
                        info.mediaType = 0;
                    } else if (type == 2) {
                        info.mediaType = 1;
                    }
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Entries with an empty fileid are dropped. Each kept entry gets a name built from its fileid
     * by PhotoTransfer and an upload progress of 100.
     */
    private static ArrayList<PicInfo> getPicinfoListByArray(JSONArray array) {
        ArrayList<PicInfo> list = new ArrayList<PicInfo>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject pics = array.optJSONObject(i);
                String fileid = pics.optString("fileid");
                if (!StringUtil.isEmpty(fileid)) {
                    PicInfo info = new PicInfo();
                    info.setFileId(fileid);
                    String picName = PhotoTransfer
                            .getCamSuffixPicName(fileid);
                    info.setPicName(picName);
                    info.setUpload_progress(100);
                    list.add(info);
                }
            }
        }
        return list;
    }

}
