/*
 * Finishes a chat-send request. After the base handling, it reports to the Handler with arg1 100
 * (sent) or 101 (failed) and a Bundle keyed by the local message id. It then updates the tenant's
 * message-record and recent-chat tables, and the recent-file table for file messages, to match.
 * The message comes from setSendMsg; if that was never set, the handler still gets a status code
 * but no message fields, and no rows change. Three paths lead to the failure handling:
 * cancellation, a response Helper.check rejects, and an accepted response with no "result" object.
 */
package com.cyvonia.cam.android.communication.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 类描述：发送聊天消息
 */
public class DoChatTask extends LiteBaseHttpTask {
    private CAMApp app = CAMApp.getInstance();
    /**
     * The outcome is written onto this shared object: setIsSend(1) on success and setIsSend(3) on
     * every failure path, so whoever holds the same instance sees the new state.
     */
    private ChatMessage chatMessage;

    public DoChatTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<LiteHttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    /**
     * Read only in onPostExecute, so it must be set before the task completes.
     */
    public void setSendMsg(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        if (isCancelled()) {
            if (chatMessage != null)
                chatMessage.setIsSend(3);
            // Builds the same failure report as the other two failure branches, except that
            // extra_error_msg is empty.
            Message msg = new Message();
            msg.arg1 = 101;
            Bundle bundle = new Bundle();
            if (chatMessage != null) {
                bundle.putString("pic_msg_id", chatMessage.getMsgId());
                bundle.putString("pic_msg_info", chatMessage.getContent());
                bundle.putString("extra_error_msg", "");
            }
            msg.obj = bundle;
            if (mHandler != null)
                mHandler.sendMessage(msg);
            if (chatMessage != null) {
                // Type 6 is handled as a file message whose content parses into a FileBean. Other
                // types only have their record flagged as failed.
                if (chatMessage.getMsgType() != 6) {
                    CAMApp.getInstance()
                            .getMsgRecordDbHelper(
                                    CAMApp.getInstance().getTenant())
                            .updateMsgSendFail(
                                    chatMessage.getUserId(),
                                    chatMessage.getMsgId(),
                                    chatMessage.getReceiveType());
                } else {
                    FileBean fileBean = JSONParseHelper.parseFileBody(chatMessage.getContent());
                    // Status 3 goes into both the stored file-body JSON and the recent-file row,
                    // the same value the other failure branches write.
                    fileBean.setStatus(3);
                    CAMApp.getInstance()
                            .getMsgRecordDbHelper(
                                    CAMApp.getInstance().getTenant())
                            .updateFileMsgSendFail(
                                    chatMessage.getUserId(),
                                    chatMessage.getMsgId(),
                                    chatMessage.getReceiveType(),
                                    fileBean.toString());
                    CAMApp.getInstance()
                    .getLatelyFileDbHelper(
                            CAMApp.getInstance().getTenant())
                    .updateFileStatus(
                            fileBean.getId(),
                            fileBean.getStatus());
                }
                // The recent-conversation entry for this user is flagged as a failed send,
                // whatever the message type.
                CAMApp.getInstance()
                        .getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                        .updateRecentFailSend(chatMessage.getUserId());
            }
            return;
        }
        Message msg = new Message();
        if (Helper.check(json)) {
            JSONObject header = json.optJSONObject("header");
            if (header != null)
                header.optString("chat_session");
            JSONObject result = json.optJSONObject("result");
            if (result != null) {
                // When the response omits createtime, server time is used. That value also feeds
                // the default msgid, the file date and the recent-chat clone.
                long createtime = result.optLong("createtime", CAMApp
                        .getServerTime().getTime());
                if (chatMessage != null)
                    chatMessage.setIsSend(1);
                msg.arg1 = 100;
                Bundle bundle = new Bundle();
                String fileId = result.optString("fileid", "");
                // The default msgid concatenates the self id and createtime as strings. For
                // example, self id "42" and createtime 1700 give "421700". replaceFinalFileId
                // builds its value from the same pair.
                String msgId = result.optString("msgid",
                        CAMApp.getInstance().getSelfId() + createtime);
                if (chatMessage != null) {
                    bundle.putString("pic_msg_id", chatMessage.getMsgId());
                    bundle.putString("pic_msg_info", chatMessage.getContent());
                    // The key is put only for resends, so on a first send it is absent from the
                    // bundle.
                    if (chatMessage.isFailReSend()) {
                        bundle.putString("pic_is_fail_resend",
                                String.valueOf(true));
                    }
                    bundle.putString("msgid", msgId);
                    bundle.putString("fileid", fileId);
                }
                // Put even when chatMessage is null, so every success bundle carries createtime.
                bundle.putLong("createtime", createtime);
                msg.obj = bundle;
                // The same bundle is reachable through both obj and getData(), whereas failure
                // messages set only obj.
                msg.setData(bundle);
                if (mHandler != null)
                    mHandler.sendMessage(msg);
                if (chatMessage != null) {
                    // For non-file messages the record is moved from the local message id to the
                    // server msgid and given the createtime.
                    if (chatMessage.getMsgType() != 6) {
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .updateMsgHasSend(
                                        chatMessage.getUserId(),
                                        chatMessage.getMsgId(),
                                        msgId,
                                        chatMessage.getReceiveType(),
                                        createtime);
                    } else {
                        FileBean fileBean = JSONParseHelper
                                .parseFileBody(chatMessage.getContent());
                        // Copies the local file id before setId overwrites it with the server
                        // fileid. The recent-file update then receives both the old and the new
                        // id.
                        String oldFileId = new String(fileBean.getId());
                        fileBean.setStatus(2);
                        fileBean.setId(fileId);
                        fileBean.setDate(createtime);
                        // Must run before fileBean.toString() is stored, because it rewrites the
                        // bean's chatMessage field. Its result, which may be null, is passed to
                        // the recent-file update.
                        String finalId = replaceFinalFileId(fileBean, createtime);
                        CAMLog.v("respone dochattask", "filebean="
                                + fileBean.toString());
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .updateFileMsgHasSend(
                                        chatMessage.getUserId(),
                                        chatMessage.getMsgId(),
                                        msgId,
                                        chatMessage.getReceiveType(),
                                        createtime, fileBean.toString());
                        CAMApp.getInstance()
                                .getLatelyFileDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .updateFileStatus(oldFileId, fileBean.getStatus(),
                                        fileBean.getId(), createtime, finalId);
                    }
                    // Looks the record up again by user, receive type and the original local
                    // message id. The recent entry is saved only if that lookup finds a row.
                    ChatMessage dbChat = CAMApp
                            .getInstance()
                            .getMsgRecordDbHelper(
                                    CAMApp.getInstance().getTenant())
                            .getChatMessage(chatMessage.getUserId(),
                                    chatMessage.getReceiveType(),
                                    chatMessage.getMsgId());
                    if (dbChat != null) {
                        // The clone takes the server msgid and createtime, so the recent entry
                        // carries the same identifiers just written to the record.
                        ChatMessage cloneChat = CloneChatMessage
                                .cloneChatMessage4Recent(CAMApp.getInstance()
                                        .getTenant(), chatMessage);
                        cloneChat.setMsgId(msgId);
                        cloneChat.setSendTime(createtime);
                        CAMApp.getInstance()
                                .getMsgRecentDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .saveRecent(cloneChat);

                    }
                }
            } else {
                if (chatMessage != null)
                    chatMessage.setIsSend(3);
                // An accepted response with no result object is treated as a failed send, with a
                // fixed error text in extra_error_msg.
                msg.arg1 = 101;
                Bundle bundle = new Bundle();
                if (chatMessage != null) {
                    bundle.putString("pic_msg_id", chatMessage.getMsgId());
                    bundle.putString("pic_msg_info", chatMessage.getContent());
                    bundle.putString("extra_error_msg", "result为空");
                }
                msg.obj = bundle;
                if (mHandler != null)
                    mHandler.sendMessage(msg);
                if (chatMessage != null) {
                    if (chatMessage.getMsgType() != 6) {
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .updateMsgSendFail(
                                        chatMessage.getUserId(),
                                        chatMessage.getMsgId(),
                                        chatMessage.getReceiveType());
                    } else {
                        FileBean fileBean = JSONParseHelper.parseFileBody(chatMessage.getContent());
                        fileBean.setStatus(3);
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .updateFileMsgSendFail(
                                        chatMessage.getUserId(),
                                        chatMessage.getMsgId(),
                                        chatMessage.getReceiveType(),
                                        fileBean.toString());
                        CAMApp.getInstance()
                        .getLatelyFileDbHelper(
                                CAMApp.getInstance().getTenant())
                        .updateFileStatus(
                                fileBean.getId(),
                                fileBean.getStatus());
                    }
                    CAMApp.getInstance()
                            .getMsgRecentDbHelper(
                                    CAMApp.getInstance().getTenant())
                            .updateRecentFailSend(chatMessage.getUserId());
                }
            }
        } else {
            String explanation = json.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = json.optString("message", "");
            }
            // Any exception from showing the toast is swallowed, so the status change, handler
            // message and database updates still run.
            try {
                T.showShort(CAMApp.getInstance(), explanation);
            } catch (Throwable e) {
            }
            if (chatMessage != null)
                chatMessage.setIsSend(3);
            msg.arg1 = 101;
            Bundle bundle = new Bundle();
            if (chatMessage != null) {
                bundle.putString("pic_msg_id", chatMessage.getMsgId());
                bundle.putString("pic_msg_info", chatMessage.getContent());
                bundle.putString("extra_error_msg", explanation);
            }
            msg.obj = bundle;
            if (mHandler != null)
                mHandler.sendMessage(msg);
            if (chatMessage != null) {
                if (chatMessage.getMsgType() != 6) {
                    CAMApp.getInstance()
                            .getMsgRecordDbHelper(
                                    CAMApp.getInstance().getTenant())
                            .updateMsgSendFail(
                                    chatMessage.getUserId(),
                                    chatMessage.getMsgId(),
                                    chatMessage.getReceiveType());
                } else {
                    FileBean fileBean = JSONParseHelper.parseFileBody(chatMessage.getContent());
                    fileBean.setStatus(3);
                    CAMApp.getInstance()
                            .getMsgRecordDbHelper(
                                    CAMApp.getInstance().getTenant())
                            .updateFileMsgSendFail(
                                    chatMessage.getUserId(),
                                    chatMessage.getMsgId(),
                                    chatMessage.getReceiveType(),
                                    fileBean.toString());
                    CAMApp.getInstance()
                    .getLatelyFileDbHelper(
                            CAMApp.getInstance().getTenant())
                    .updateFileStatus(
                            fileBean.getId(),
                            fileBean.getStatus());
                }
                CAMApp.getInstance()
                        .getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                        .updateRecentFailSend(chatMessage.getUserId());
            }
        }
    }

    /**
     * Uses do/while(false) as a breakable block. It returns null and leaves the bean untouched
     * when the bean is null, its chatMessage is empty, or that text does not parse to a
     * ChatMsgBase. Otherwise it builds a new value from the base's receiveType and userId plus
     * self id and createTime, stores it in the bean and returns it.
     */
    private String replaceFinalFileId(FileBean fileBean, long createTime) {
        String finalId = null;
        do {
            if (fileBean == null
                    || StringUtil.isEmpty(fileBean.getChatMessage())) {
                break;
            }
            ChatMsgBase base = JSONParseHelper.getChatMsgBase(fileBean.getChatMessage());
            if (base == null) {
                break;
            }
            finalId = JSONParseHelper.buildChatMsgBaseInfo(base.receiveType, base.userId, CAMApp.getInstance()
                    .getSelfId() + createTime);
            fileBean.setChatMessage(finalId);
        } while (false);
        return finalId;
    }
}
