/*
 * Handles the server's reply to saving a visit record; it builds no request itself and is executed
 * with an HttpJson supplied by its caller. On success it writes the server's visitid, and
 * createtime when present, into the VisitRecordBean given at construction. It also stamps that id
 * on each of the bean's pictures and sends the bean to the handler as what 0. Cancellation, a
 * reply without visitid and any failed reply all produce what 101.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AddVisitTask extends BaseAsyncTask {
    public final static String EXTRA_ERR_INFO = "extra_err_info";
    public static final String TAG = "respone AddVisitTask task";
    private VisitRecordBean visitRecordBean;

    public AddVisitTask(Context context,
            Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> deliverHttpJsonMap,
            VisitRecordBean bean) {
        super(context, handler, deliverHttpJsonMap);
        this.visitRecordBean = bean;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            // Cancellation sends 101 as an empty message, so obj carries no error Bundle.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if (Helper.check(result)) {
            String visitid = result.optString("visitid", "");
            long createtime = result.optLong("createtime", 0);
            // Helper.check alone is not enough: an accepted reply with an empty or missing visitid
            // goes to the 101 branch with a fixed message under EXTRA_ERR_INFO.
            if (!StringUtil.isEmpty(visitid)) {
                if (visitRecordBean != null) {
                    // A createtime of 0 stands for a missing key, so the bean keeps its own visit
                    // time.
                    if (createtime != 0) {
                        visitRecordBean.setVisittime(createtime);
                    }
                    visitRecordBean.setRecordId(visitid);
                    // The same visitid goes onto the bean's pictures, and only when a bean was
                    // given.
                    setPicRecordId(visitRecordBean.getPics(), visitid);
                }
                if (mHandler != null) {
                    Message message = new Message();
                    message.what = 0;
                    // With no bean, the success message still goes out as what 0 but with a null
                    // obj.
                    if (visitRecordBean != null) {
                        message.obj = visitRecordBean;
                    }
                    mHandler.sendMessage(message);
                }
            } else {
                if (mHandler != null) {
                    Message message = new Message();
                    message.what = 101;
                    Bundle b = new Bundle();
                    b.putString(EXTRA_ERR_INFO, "拜访记录id为空");
                    message.obj = b;
                    mHandler.sendMessage(message);
                }
            }
            
        } else {
            // Error text is "explanation" or, when that is empty, "message"; it is toasted and
            // also put in the Bundle.
            String info = result.optString("explanation", "");
            if (info.equals("")) {
                info = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), info);
            if (mHandler != null) {
                Message message = new Message();
                message.what = 101;
                Bundle b = new Bundle();
                b.putString(EXTRA_ERR_INFO, info);
                message.obj = b;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * 把从服务器回来的拜访记录id设置给图片
     */
    private void setPicRecordId(ArrayList<PicInfo> picInfos, String recordId) {
        // The caller passes a non-empty visitid, so only a null or empty picture list skips the
        // loop.
        if (picInfos != null && picInfos.size() > 0 && !StringUtil.isEmpty(recordId)) {
            for (int i = 0; i < picInfos.size(); i++) {
                picInfos.get(i).setRecordId(recordId);
            }
        }

    }
}
