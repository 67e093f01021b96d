/*
 * Lists, loads and deletes meeting rooms through the server and parses room records into MRBean
 * objects. getManaList and getManaById both post to the MeetingRoomMana path, one with paging and
 * filters and one with just an id, while delete posts an id to MeetingRoomDelete. Each logs its
 * body and runs on the pool executor. All three share one onPostExecute, which reads a roomlist
 * array and a hasmore flag, so a delete reply is parsed the same way. Cancellation sends what 4,
 * and other replies go through createLogicErrorMsg.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meetingroom.bean.BaseChooseBean;
import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.bean.OpenDateBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MRManaTask extends BaseAsyncTask {

    public MRManaTask(Context context, Handler hand,
            HashMap<UUID, com.cyvonia.cam.android.phone.asynctask.AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
        super(context, hand, asyncTaskMap);
    }

    /**
     * Builds a filtered, paged query. limit and offset are always sent, name only when non-empty,
     * and each range bound only when it is not -1, which acts as a not-set marker. For example,
     * areafrom 20.5 with areaTo -1 sends areafrom:20.5 and no areato key, so the range is open at
     * the top. Facility ids go out as a facilityids array only when the list has entries.
     */
    public void getManaList(String name,int limit, int offset, double areafrom, double areaTo, int containerFrom,
            int containerTo, ArrayList<String> factilitieids) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.MeetingRoomMana));
        JSONObject jsonobject = new JSONObject();
        StringEntity entity = null;
        try {
            if(!TextUtils.isEmpty(name)){
                jsonobject.put("name", name);
            }
            jsonobject.put("limit", limit);
            jsonobject.put("offset", offset);
            if (areafrom != -1) {
                jsonobject.put("areafrom", areafrom);
            }
            if (areaTo != -1) {
                jsonobject.put("areato", areaTo);
            }
            if (containerFrom != -1) {
                jsonobject.put("containerfrom", containerFrom);
            }
            if (containerTo != -1) {
                jsonobject.put("containerto", containerTo);
            }
            if (factilitieids != null && factilitieids.size() > 0) {
                JSONArray array = new JSONArray();
                for (String factiliteyid : factilitieids) {
                    array.put(factiliteyid);
                }
                jsonobject.put("facilityids", array);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CAMLog.d("MeetingRoomMana", jsonobject.toString());
        try {
            entity = new StringEntity(jsonobject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        HttpJson[] httpJson = { new HttpJson(post) };
        executeOnExecutor(THREAD_POOL_EXECUTOR, httpJson);
    }

    /**
     * Uses the same path as getManaList but sends only an id, so its reply goes through the same
     * roomlist parsing.
     */
    public void getManaById(String id) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.MeetingRoomMana));
        JSONObject jsonobject = new JSONObject();
        StringEntity entity = null;
        try {
            jsonobject.put("id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CAMLog.d("MeetingRoomMana", jsonobject.toString());
        try {
            entity = new StringEntity(jsonobject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        HttpJson[] httpJson = { new HttpJson(post) };
        executeOnExecutor(THREAD_POOL_EXECUTOR, httpJson);
    }

    /**
     * The reply to a delete is also handled by onPostExecute; if it has no roomlist array, the
     * handler still gets what 0 with an empty list.
     */
    public void delete(String id) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.MeetingRoomDelete));
        JSONObject jsonobject = new JSONObject();
        StringEntity entity = null;
        try {
            jsonobject.put("id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CAMLog.d("MeetingRoomDelete", jsonobject.toString());
        try {
            entity = new StringEntity(jsonobject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        HttpJson[] httpJson = { new HttpJson(post) };
        executeOnExecutor(THREAD_POOL_EXECUTOR, httpJson);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(json)) {
            ArrayList<MRBean> arrayList=new ArrayList<MRBean>();
            try {
            // getJSONArray throws when roomlist is missing, and the empty catch below turns that
            // into success with an empty list. Any JSONException later in the loop, such as a
            // non-object element, stops parsing but keeps the rooms already added.
            JSONArray array = json.getJSONArray("roomlist");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonmeeting = array.getJSONObject(i);
                    MRBean mrBean=new MRBean();
                    mrBean.code=jsonmeeting.optString("code");
                    mrBean.setId(jsonmeeting.optString("id"));
                    mrBean.setName(jsonmeeting.optString("name"));
                    mrBean.setGroupName(jsonmeeting.optString("groupname"));
                    // optDouble without a default gives NaN when unitprice is absent, unlike
                    // optInt, which gives 0 for discount.
                    mrBean.unitprice=jsonmeeting.optDouble("unitprice");
                    // Price mode and discount are stored as code/name pairs, the same
                    // BaseChooseBean shape that GetBaseChooseTask builds for its pick lists.
                    mrBean.pricemodeBean=new BaseChooseBean(jsonmeeting.optString("pricemodecode"), jsonmeeting.optString("pricemodename"));
                    mrBean.discount=jsonmeeting.optInt("discount");
                    mrBean.discountBean=new BaseChooseBean(jsonmeeting.optString("discountcode"), jsonmeeting.optString("discountname"));
                    // The open date id and label are carried together; open start and end times
                    // default to 0 when absent.
                    OpenDateBean openDateBean=new OpenDateBean();
                    openDateBean.id=jsonmeeting.optString("opendateid");
                    openDateBean.name=jsonmeeting.optString("opendate");
                    mrBean.setOpenDateBean(openDateBean);
                    mrBean.setOpenStartTime(jsonmeeting.optLong("openstarttime"));
                    mrBean.setOpenEndTime(jsonmeeting.optLong("openendtime"));
                    JSONArray photoArray=jsonmeeting.optJSONArray("photolist");
                    // Each photo entry is a file id. It becomes a PicInfo tied to this room's id,
                    // named through PhotoTransfer, and marked 100 percent uploaded because it
                    // comes from the server rather than from a pending upload.
                    if(photoArray!=null&&photoArray.length()>0){
                        PicInfo picInfo;
                        ArrayList<PicInfo> arrays=new ArrayList<PicInfo>();
                        for (int j = 0; j < photoArray.length(); j++) {
                            picInfo=new PicInfo();
                            picInfo.setFileId(photoArray.optString(j));
                            picInfo.setRecordId(mrBean.getId());
                            picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(photoArray.optString(j)));
                            picInfo.setUpload_progress(100);
                            arrays.add(picInfo);
                        }
                        mrBean.setPics(arrays);
                    }
                    JSONArray jsonArray;
                    jsonArray = jsonmeeting.optJSONArray("auditorids");
                    // Empty auditor ids are dropped, unlike the booking department and staff ids
                    // further down, which are kept as they come.
                    if(jsonArray!=null&&jsonArray.length()>0){
                    	ArrayList<String> arrays=new ArrayList<String>();
						String string;
                    	for (int j = 0; j < jsonArray.length(); j++) {
							string=jsonArray.optString(j);
							if(!StringUtil.isEmpty(string)){
								arrays.add(string);
							}
						}
                    	mrBean.auditors=arrays;
                    }
                    mrBean.setContainer(jsonmeeting.optInt("container"));
                    // area also becomes NaN when absent, while container defaults to 0.
                    mrBean.setArea(jsonmeeting.optDouble("area"));
                    JSONObject factiliteyObject;
                    FacilityBean factilityBean;
                    JSONArray facilityArray=jsonmeeting.optJSONArray("facilities");
                    if(facilityArray!=null&&facilityArray.length()>0){
                        ArrayList<FacilityBean> facilities=new ArrayList<FacilityBean>();
                        for (int j = 0; j < facilityArray.length(); j++) {
                            factiliteyObject=facilityArray.optJSONObject(j);
                            if(factiliteyObject!=null){
                                factilityBean=new FacilityBean();
                                factilityBean.id=factiliteyObject.optString("id");
                                factilityBean.name=factiliteyObject.optString("name");
                                // Every facility listed on the room is marked selected, as these
                                // are the facilities the room has.
                                factilityBean.isSelected=true;
                                facilities.add(factilityBean);
                            }
                        }
                        mrBean.setFacilities(facilities);
                    }
                    // The single auditorid is kept alongside the auditors list filled from
                    // auditorids; the two are read independently.
                    mrBean.setAuditorid(jsonmeeting.optString("auditorid"));
                    JSONArray bookDeptJsArray=jsonmeeting.optJSONArray("bookdids");
                    // An absent or empty bookdids or bookpids array leaves the matching setter
                    // uncalled, so the bean keeps whatever default it has.
                    if(bookDeptJsArray!=null&&bookDeptJsArray.length()>0){
                        ArrayList<String> dept=new ArrayList<String>();
                        for (int j = 0; j < bookDeptJsArray.length(); j++) {
                            dept.add(bookDeptJsArray.optString(j));
                        }
                        mrBean.setBookDepts(dept);
                    }
                    JSONArray bookStaffJsArray=jsonmeeting.optJSONArray("bookpids");
                    if(bookStaffJsArray!=null&&bookStaffJsArray.length()>0){
                        ArrayList<String> staff=new ArrayList<String>();
                        for (int j = 0; j < bookStaffJsArray.length(); j++) {
                            staff.add(bookStaffJsArray.optString(j));
                        }
                        mrBean.setBookStaffs(staff);
                    }
                    mrBean.setRemark(jsonmeeting.optString("remark"));
                    mrBean.setLocation(jsonmeeting.optString("location"));
                    arrayList.add(mrBean);
                }
            }
            } catch (JSONException e) {
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.obj = arrayList;
                Bundle bundle = new Bundle();
                // hasmore comes from the top level of the reply and is false when absent, so the
                // receiver can tell whether another page follows.
                bundle.putBoolean("hasmore", json.optBoolean("hasmore"));
                msg.setData(bundle);
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = createLogicErrorMsg(json);
                mHandler.sendMessage(msg);
            }
        }

    }
}
