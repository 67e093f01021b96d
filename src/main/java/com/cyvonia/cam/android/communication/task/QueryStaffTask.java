/*
 * Handles the server's reply to an incremental staff query; no request is built here, only the
 * response is consumed. onPostExecute turns each entry of changed_staffs into a Staff bean and
 * stores the batch in the current tenant's staff map. It then removes the ids listed in
 * deleted_staffs and saves the reply's version in the tenant's version database. The handler hears
 * the outcome through message codes: 0 with the parsed list on success, 101 with a text on a logic
 * or parse error, and 9702 on cancellation.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryStaffTask extends BaseAsyncTask {
    /**
     * Same handler as the one given to the base constructor. The success and error paths send
     * through this copy, while the cancellation path uses the inherited mHandler.
     */
    private Handler mhandler;
    /**
     * Collects every staff parsed from changed_staffs. The same list is written to the staff map
     * and sent as the success payload.
     */
    private ArrayList<Staff> staffList;
    /**
     * Ids taken from deleted_staffs, handed to the app's delete call as one batch.
     */
    private ArrayList<String> delStaffList;
    private JSONArray arry;
    private JSONArray delStaffArray;
    /**
     * Version from the reply, 0 when the field is missing.
     */
    private long version;
    private CAMApp app;

    public final static String STAFF_CHANGE_INTENT_FILTER = "staff_change_intent_filter";
    public static final String TAG = "respone querystafftask";

    public QueryStaffTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
            CAMApp mapp) {
        super(context, handler, map);
        this.mhandler = handler;
        this.staffList = new ArrayList<Staff>();
        delStaffList = new ArrayList<String>();
        this.app = mapp;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task leaves the app state alone and only sends 9702 on the inherited
        // handler, if one is set.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(9702);
            }
            return;
        }

        if (Helper.check(result)) {// 正常返回
            JSONObject staffResult = result.optJSONObject("result");
            // Either array may be absent; optJSONArray then yields null and that part of the sync
            // is skipped.
            arry = staffResult.optJSONArray("changed_staffs");
            delStaffArray = staffResult.optJSONArray("deleted_staffs");
            if (null != arry) {
                // Any exception while building staffs ends the method. The staff map is not
                // updated, deletions and the version are not applied, and the handler gets 101
                // instead.
                try {
                    for (int i = 0; i < arry.length(); i++) {
                        JSONObject staffObject = arry.optJSONObject(i);
                        Staff staff = new Staff();
                        staff.setId(staffObject.optString("recid"));
                        staff.setName(staffObject.optString("name"));
                        String code = staffObject.optString("code");
                        staff.setDefaultMobile(staffObject.optString("default_mobile"));
                        staff.setMobile(staffObject.optString("mobile"));
                        // -1 marks a missing birthday.
                        staff.setBirthday(staffObject.optLong("birthday", -1));
                        staff.setAddress(staffObject.optString("address"));
                        staff.setDeptid(staffObject.optString("dept"));
                        staff.setDescription(staffObject.optString("description"));
                        staff.setEmail(staffObject.optString("email"));
                        staff.setGender(staffObject.optInt("gender"));
                        JSONObject faxObject = staffObject.optJSONObject("fax");
                        if (faxObject != null) {
                            Tel fax = new Tel();
                            fax.setCountryCode(faxObject.optString("c_code"));
                            fax.setAreaCode(faxObject.optString("a_code"));
                            fax.setNumber(faxObject.optString("number"));
                            fax.setExtension(faxObject.optString("extension"));
                            staff.setFax(fax);
                        }
                        JSONObject icon = staffObject.optJSONObject("icon");
                        if (null != icon) {
                            AvatarImage avatar = new AvatarImage();
                            avatar.setType(icon.optInt("type"));
                            avatar.setName(icon.optString("name"));
                            // The file id defaults to an empty string when absent.
                            avatar.setFileId(icon.optString("fileid", ""));
                            staff.setIconCustom(avatar);
                        }
                        staff.setNickName(staffObject.optString("nickname"));
                        Tel officeTel = null;
                        JSONObject officetelObject = staffObject.optJSONObject("office_tel");
                        if (officetelObject != null) {
                            officeTel = new Tel();
                            officeTel.setCountryCode(officetelObject.optString("c_code"));
                            officeTel.setAreaCode(officetelObject.optString("a_code"));
                            officeTel.setNumber(officetelObject.optString("number"));
                            officeTel.setExtension(officetelObject.optString("extension"));
                            staff.setOfficeTel(officeTel);
                        }
                        staff.setTitle(staffObject.optString("title"));
                        staff.setZipcode(staffObject.optString("zipcode"));
                        String post = staffObject.optString("post");
                        // memoObject gathers extra fields that the bean also keeps as one JSON
                        // string through setMemo. code, post and customlist are added only when
                        // non-empty, while ordinal and both internship times are always written,
                        // as -1 when absent. Example: a staff with code "A1", no post and no
                        // customlist gets a memo with keys code, ordinal, internshipStartTime and
                        // internshipEndTime, the last three each -1.
                        JSONObject memoObject = new JSONObject();
                        if (code != null && !code.equals("")) {
                            staff.setCode(code);
                            memoObject.put("code", code);
                        }
                        if (post != null && !post.equals("")) {
                            staff.setPost(post);
                            memoObject.put("post", post);
                        }
                        JSONArray customArray = staffObject.optJSONArray("customlist");
                        if (customArray != null && customArray.length() > 0) {
                            // The custom list is kept as its raw JSON text, both on the bean and
                            // in the memo.
                            staff.setExtend(customArray.toString());
                            memoObject.put("customlist", customArray.toString());
                        }
                        staff.ordinal = staffObject.optLong("ordinal", -1l);
                        memoObject.put("ordinal", staff.ordinal);
                        staff.internshipStartTime = staffObject.optLong("internshipStartTime", -1l);
                        memoObject.put("internshipStartTime", staff.internshipStartTime);
                        staff.internshipEndTime = staffObject.optLong("internshipEndTime", -1l);
                        memoObject.put("internshipEndTime", staff.internshipEndTime);
                        staff.setMemo(memoObject.toString());
                        // The entry whose id equals the app's self id also replaces the app's self
                        // staff.
                        if (staff.getId().equals(app.getSelfId())) {
                            app.setSelfStaff(staff);// 设置self的信息
                        }
                        staffList.add(staff);
                    }
                    // The whole parsed batch goes to the current tenant's staff map in a single
                    // call after the loop.
                    app.setStaffMap(CAMApp.getInstance().getTenant(), staffList);
                } catch (Exception e) {
                    e.printStackTrace();
                    CAMLog.v(TAG, e.toString());
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = "员工信息有误";
                    mhandler.sendMessage(msg);
                    return;
                }
            }
            if (null != delStaffArray) {
                for (int i = 0; i < delStaffArray.length(); i++) {
                    delStaffList.add(delStaffArray.optString(i));
                }
                app.delStaffMap(CAMApp.getInstance().getTenant(), delStaffList);
            }
            // The version is stored whether or not either array was present.
            version = staffResult.optLong("version", 0l);
            CAMLog.v(TAG, "员工版本号" + version);
            app.getVersionDbHelper(CAMApp.getInstance().getTenant()).replaceStaffVersion(version);
            Message msg = new Message();
            msg.what = 0;
            // The success message carries only the changed staffs, not the deleted ids.
            msg.obj = staffList;
            mhandler.sendMessage(msg);
        } else {
            // Error text prefers explanation and falls back to message; when both are missing the
            // text is empty.
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            Message msg = new Message();
            msg.what = 101;
            msg.obj = explanation;
            mhandler.sendMessage(msg);
        }
    }

}
