/*
 * Saves a chat file to the cloud disk and records it among recent files. On success, onPostExecute
 * briefly writes the server's fileid, name and createtime, plus fixed cloud flags, into the shared
 * fileBean. It then writes that bean to the tenant's recent-file database and afterwards restores
 * the bean's local id, name, description and type. The handler gets what=0 with the bean's
 * previous id, or what=101 with the error text. Cancellation sends an empty 9702.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class MsgFileSave2CloudDiskTask extends BaseAsyncTask {
    public static final String TAG = "respone MsgFileSave2CloudDiskTask";
    /**
     * Held across the whole task and changed in place by onPostExecute; if the task was built with
     * null, a new bean is created there and kept in this field.
     */
    private FileBean fileBean;
    
    private ChatMessage chatMessage ;

    public MsgFileSave2CloudDiskTask(Context mContext, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks, FileBean fileBean) {
        super(mContext, mHandler, tasks);
        this.fileBean = fileBean;
    }
    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(9702);
            }
            return;
        }
        if (Helper.check(result)) {
            Message msg = new Message();
            msg.what = 0;
            Bundle data = new Bundle();
            String fileid =  result.optString("fileid", "");
            String name = result.optString("name", "");
            // When the server sends no createtime, the current server time from CAMApp is used.
            long createtime = result.optLong("createtime",CAMApp.getServerTime().getTime());
            int local_type = 0;
            String local_description = null;
            String local_name= null;
            String local_orgId =null;
            // The original id, name, description and type are copied into locals before being
            // overwritten, so that restoreFileBean can put them back once the database write is
            // done.
            if(fileBean != null) {
                // 记住旧的id
                local_orgId = fileBean.getId();
                local_name = fileBean.getName();
                local_description = fileBean.getDescription();
                local_type = fileBean.getType();
                // 更新id，及其他信息
                fileBean.setId(fileid);
                fileBean.setName(name);
                fileBean.setDate(createtime);
                fileBean.setRecent(true);
                fileBean.setYun(true);
                fileBean.setShared(false);//从聊天转存云盘的，默认共享状态为false
                fileBean.setType(2);
                fileBean.setDescription("存到云盘");
                
                // The handler receives the id the bean had before the save, so it can find the
                // local item; in the new-bean branch this value is null.
                data.putString("fileid", local_orgId);
            } else {
                fileBean = new FileBean();
                fileBean.setId(fileid);
                fileBean.setName(name);
                fileBean.setDate(createtime);
                fileBean.setRecent(true);
                fileBean.setYun(true);
                fileBean.setShared(false);//从聊天转存云盘的，默认共享状态为false
                fileBean.setDescription("存到云盘");    
                fileBean.setType(2);
                data.putString("fileid", null);
            }
            // This write must come before restoreFileBean: the database row gets the server id,
            // type 2 and the cloud flags, while only the in-memory bean is reverted afterwards.
            CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
            .replaceFile(fileBean);
                
            // In the new-bean branch local_orgId is null, so the restore does nothing and the bean
            // keeps the server values.
            restoreFileBean(fileBean, local_name, local_orgId, local_description, local_type);
            
            msg.obj = data;
            if(mHandler != null) {
                mHandler.sendMessage(msg);
            }
        } else {
            String message = result.optString("explanation", "");
            if (message.equals("")) {
                message = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), message);
            if(mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                // On failure msg.obj is the plain error string, whereas on success it is a Bundle,
                // so the handler must tell the two apart by what.
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }
    }
    /***
     * 复原fileBean的数据
     * @param fileBean
     * @param local_name
     * @param local_orgId
     * @param local_description
     * @param local_type
     */
    private void restoreFileBean(FileBean fileBean, String local_name, String local_orgId,
            String local_description, int local_type) {
        // Values are put back only when the saved id is non-empty. The date is set to 0 rather
        // than restored, and the recent, yun and shared flags keep the values set above. Example:
        // a bean with id "f1" that was saved as server id "s9" ends up with id "f1", its old name
        // and type, and date 0.
        if(fileBean !=null) {
            if (!StringUtil.isEmpty(local_orgId)
                    && !StringUtil.isEmpty(local_orgId)) {
                fileBean.setId(local_orgId);
                fileBean.setName(local_name);
                fileBean.setDescription(local_description);
                fileBean.setType(local_type);
                fileBean.setDate(0);
            }
        }
    }
}
