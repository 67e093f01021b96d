/*
 * Handles the reply to a file-forwarding request and updates local records when it succeeds. On
 * success it sends the raw result with code 0 and marks the given recent-file ids as shared in the
 * tenant's recent-file database. For each FileBean with an id whose chat message parses, it flags
 * the bean as shared and cloud-stored and rewrites that chat record's content with the bean's
 * string form. On a logic error it shows a short toast with the server text and sends 101 with it.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 转发文件列表（最近文件和云盘）
 */
public class ShareFilesTask extends BaseAsyncTask {
    public static final String TAG = "respone ShareFilesTask";
    /**
     * Files being forwarded; their chat records are rewritten after a successful reply.
     */
    private ArrayList<FileBean> fileBeanList;
    /**
     * Ids of recent files to flag as shared on success.
     */
    private ArrayList<String> idList;

    public ShareFilesTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map, ArrayList<FileBean> list,
            ArrayList<String> mIdList) {
        super(context, handler, map);
        this.fileBeanList = list;
        this.idList = mIdList;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Cancellation reuses code 101 but leaves obj null; a server error carries the text
        // instead.
        if (isCancelled()) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                mHandler.sendMessage(msg);
            }
            return;
        }

        if (Helper.check(result)) {// 正常返回
            Message msg = new Message();
            msg.what = 0;
            // The database updates below run even when no handler is set.
            if (mHandler != null) {
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            if (idList != null && idList.size() > 0) {
                CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                        .updateFileListIsShare(idList, true);
            }
            if (fileBeanList != null && fileBeanList.size() > 0) {
                for (int i = 0; i < fileBeanList.size(); i++) {
                    FileBean fileBean = fileBeanList.get(i);
                    // Null beans and beans without an id are skipped.
                    if (fileBean == null || StringUtil.isEmpty(fileBean.getId())) {
                        continue;
                    }
                    ChatMsgBase chatMsgBase = JSONParseHelper.getChatMsgBase(fileBean
                            .getChatMessage());
                    // Only beans whose stored chat message parses into a ChatMsgBase are updated.
                    // The record is located by that message's user id, message id and receive
                    // type.
                    if (chatMsgBase != null) {
                        fileBean.setShared(true);
                        fileBean.setYun(true);
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                .updateMsgContent(chatMsgBase.userId, chatMsgBase.msgId,
                                        chatMsgBase.receiveType, fileBean.toString());
                    }
                }
            }
        } else {
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), explanation);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = explanation;
                mHandler.sendMessage(msg);
            }
        }
    }
}
