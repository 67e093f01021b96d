/*
 * Handles the server reply after a file is saved to the cloud drive; the caller builds and
 * executes the request. On success it fills the given FileBean from the reply, or creates one when
 * none was given, and replaces it in the tenant's recent-file database. It then sends what=0 with
 * a Bundle holding the bean under "extra_file_bean" and its previous id under "fileid" (null when
 * no bean was given). Cancellation and rejected replies both send what=101. A rejected reply also
 * carries its error text and is shown as a toast.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class SaveCloudByOssidTask extends BaseAsyncTask {
    public static final String TAG = "respone " + SaveCloudByOssidTask.class.getSimpleName();
    /**
     * The caller's bean, which is changed in place on success. When it is null, the newly created
     * bean is stored in this field instead.
     */
    private FileBean fileBean;

    public SaveCloudByOssidTask(Context mContext, Handler mHandler,
                                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks,
                                FileBean fileBean) {
        super(mContext, mHandler, currentTasks);
        this.fileBean = fileBean;
    }

    @Override
    protected void onPostExecute(JSONObject apiBMResp) {
        super.onPostExecute(apiBMResp);
        // Cancellation is reported to the handler as 101, the same code a failed request uses.
        if (isCancelled()) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                mHandler.sendMessage(msg);
            }
            return;
        }
        if (Helper.check(apiBMResp)) {
            Message msg = new Message();
            msg.what = 0;
            Bundle data = new Bundle();
            String fileid = apiBMResp.optString("fileid", "");
            String filename2 = apiBMResp.optString("name", "");
            // Uses the reply's "createtime" when present. A reply without it stamps the file with
            // CAMApp.getServerTime() taken at the moment the reply is handled.
            long uploadTime = apiBMResp
                    .optLong("createtime",
                            CAMApp.getServerTime().getTime());
            // 更新fileBean
            if (null != fileBean) {
                // 先保存原id
                String oldFileId = fileBean.getId();
                fileBean.getName();
                fileBean.getDescription();
                // The previous id was captured just above, before setId overwrites it. That old id
                // is what goes into the Bundle as "fileid", next to the updated bean.
                fileBean.setId(fileid);
                fileBean.setName(filename2);
                fileBean.setDate(uploadTime);
                fileBean.setRecent(true);
                fileBean.setYun(true);
                fileBean.setShared(false);
                // Both branches set the same fields (type 2, recent, yun, not shared, the same
                // description). They differ only in where the bean comes from and in the "fileid"
                // value.
                fileBean.setType(2);
                fileBean.setDescription("存到云盘");
                data.putSerializable("extra_file_bean", fileBean);
                data.putString("fileid", oldFileId);
            } else {
                // 填充fileBean
                fileBean = new FileBean();
                fileBean.setId(fileid);
                fileBean.setName(filename2);
                fileBean.setDate(uploadTime);
                fileBean.setRecent(true);
                fileBean.setYun(true);
                fileBean.setShared(false);
                fileBean.setDescription("存到云盘");
                fileBean.setType(2);
                data.putSerializable("extra_file_bean", fileBean);
                data.putString("fileid", null);
            }
            // The database replace below runs before the handler is notified and runs even when
            // mHandler is null, so the stored record is updated whether or not anyone listens.
            msg.obj = data;
            //replace数据库
            CAMApp.getInstance()
                    .getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                    .replaceFile(fileBean);
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

        } else {
            String errorInfo = apiBMResp.optString("explanation", "");
            if (errorInfo.equals("")) {
                errorInfo = apiBMResp.optString("message", "");
            }
            // The toast appears even when there is no handler. An empty error text still produces
            // a toast call.
            T.showShort(CAMApp.getInstance(), errorInfo);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = errorInfo;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * @param vBean       文件信息
     * @param fileName    文件名
     * @param fid         文件id
     * @param description 文件描述
     */
    private void restoreFileBean(FileBean vBean, String fileName, String fid,
                                 String description) {
        // Leaves the bean untouched when vBean is null or fid is empty. Otherwise it restores the
        // id, name and description, marks the bean type 1 and resets the date to 0.
        if (null != vBean) {
            if (StringUtil.isEmpty(fid)) {
                return;
            }
            if (StringUtil.isEmpty(fid)) {
                return;
            }
            vBean.setId(fid);
            vBean.setName(fileName);
            vBean.setDescription(description);
            vBean.setType(1);
            vBean.setDate(0L);
        }

    }


}
