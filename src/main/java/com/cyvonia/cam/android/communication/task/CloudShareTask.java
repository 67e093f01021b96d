/*
 * Handles the server's reply to a cloud-file share change. On success it first notifies the
 * handler with what 0, then, by type, marks the file as shared (1) or unshared (4) in the tenant's
 * recent-file database. If setChatMsg was called, it also sets the flag on fileBean and rewrites
 * that chat message's stored content with fileBean.toString(). On failure it shows the server text
 * as a toast and sends what 101 with that text.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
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

public class CloudShareTask extends BaseAsyncTask {
    public static final String TAG = "respone CloudShareTask";
    private FileBean fileBean;
    /**
     * Only 1 and 4 change stored data; any other value just sends the success message.
     */
    private int type;
    /**
     * Optional; when null, only the file record is updated.
     */
    private ChatMessage chatMessage;//聊天消息共享

    public CloudShareTask(Context context, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executingUrls,
            FileBean fileBean, int type) {
        super(context, mHandler, executingUrls);
        this.fileBean = fileBean;
        this.type = type;
    }

    /**
     * This must be called before the reply arrives for the chat message content to be rewritten.
     */
    public void setChatMsg(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            Message msg = new Message();
            msg.what = 0;
            if (mHandler != null) {
                // The success message is sent before the database writes below, so a receiver may
                // run before they are done.
                mHandler.sendMessage(msg);
            }
            switch (type) {
                case 1://共享
                    // Without a non-empty id the database steps are skipped, but the handler has
                    // already been told of success.
                    if (fileBean != null
                            && !StringUtil.isEmpty(fileBean.getId())) {
                        CAMApp.getInstance()
                                .getLatelyFileDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .updateFileIsShare(fileBean.getId(), true);

                        if (chatMessage != null) {
                            // The flag is set before toString, so the stored message content
                            // reflects the new shared state.
                            fileBean.setShared(true);
                            CAMApp.getInstance().getMsgRecordDbHelper(
                                    CAMApp.getInstance().getTenant())
                                    .updateMsgContent(chatMessage.getUserId(),
                                            chatMessage.getMsgId(),
                                            chatMessage.getReceiveType(),
                                            fileBean.toString());
                        }
                    }
                    break;
                case 4://取消共享
                    if (fileBean != null
                            && !StringUtil.isEmpty(fileBean.getId())) {
                        CAMApp.getInstance()
                                .getLatelyFileDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .updateFileIsShare(fileBean.getId(), false);
                        if (chatMessage != null) {
                            // The same rewrite as in case 1, with the flag cleared.
                            fileBean.setShared(false);
                            CAMApp.getInstance().getMsgRecordDbHelper(
                                    CAMApp.getInstance().getTenant())
                                    .updateMsgContent(chatMessage.getUserId(),
                                            chatMessage.getMsgId(),
                                            chatMessage.getReceiveType(),
                                            fileBean.toString());
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // The text is explanation, falling back to message, and may end up as an empty string.
            String ex = result.optString("explanation", "");
            if (ex.equals("")) {
                ex = result.optString("message", "");
            }
            // The toast is shown whether or not a handler is set.
            T.showShort(CAMApp.getInstance(), ex);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = ex;
                mHandler.sendMessage(msg);
            }
        }
    }

}
