/*
 * Handles one response of the long-poll notify request: it checks the result, keeps the last
 * notify time per tenant, sorts the batch of messages, and then either starts a new request or
 * passes the work on. onPostExecute gives the message array to preHandleMessages. That method
 * fills the chat and read-receipt collections and applies deletes, pin and do-not-disturb changes
 * at once. It also queues at most one department, one staff and one group change that need a
 * server query. handleNeedQueryMsg runs queued entries one at a time; each query reports to its
 * own Handler, which polls the next entry, and an empty queue leads to handleChatAndAnnounce,
 * which hands on announcements, chats or read receipts, or starts a new notify request when all
 * are empty. The static retry delay is shared by all instances, so back-off carries over between
 * successive tasks.
 */
package com.cyvonia.cam.android.communication.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.NotifyMessage;
import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.communication.bean.RichTextImage;
import com.cyvonia.cam.android.communication.queue.NotifyMsgHandleQueue;
import com.cyvonia.cam.android.communication.task.AddAnnouncementTask;
import com.cyvonia.cam.android.communication.task.UpdateStaffStateTask;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.PreParseMsgs;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长连接
 */
public class DoNotifyTask extends LiteBaseHttpTask
{
    public static final String TAG = "DoNotifyTask";

    /**
     * 在此定义广播过滤器的名字
     */
    public static final String COMMU_NOTIFY_INTENT_FILTER = "commu_notify_intent_filter";

    /**
     * 消息类型
     */
    public static final String COMMU_NOTIFY_INTENT_KIND = "commu_notify_intent_kind";

    /**
     * 提醒消息标识
     */
    public static final String COMMU_NOTIFY_INTENT_TYPE = "commu_notify_intent_type";

    /**
     * 提醒消息来源
     */
    public static final String COMMU_NOTIFY_INTENT_FROM = "commu_notify_intent_from";

    /**
     * 提醒消息送达
     */
    public static final String COMMU_NOTIFY_INTENT_TO = "commu_notify_intent_to";

    /**
     * 提醒消息内容
     */
    public static final String COMMU_NOTIFY_INTENT_BODY = "commu_notify_intent_body";

    public static final String COMMU_ANNOUNCE_INTENT_FILTER = "commu_announce_intent_filter";

    /**
     * 消息已读过滤器
     */
    public static final String COMMU_READ_MSG_FILTER = "commu_read_msg_filter";

    /**
     * 通知任务
     */
    public DoNotifyTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<LiteHttpJson, Integer, JSONObject>> taskMap)
    {
        super(context, handler, taskMap);
        // The queue and pre-handled collections are emptied before their references are dropped,
        // so any other holder of the same list or map also sees it empty rather than keeping stale
        // entries.
        if (notifyMsgHandleQueue != null)
        {
            notifyMsgHandleQueue.clear();
            notifyMsgHandleQueue = null;
        }
        if (preHandleMap != null)
        {
            if (preHandleMap.announceList != null)
            {
                preHandleMap.announceList.clear();
                preHandleMap.announceList = null;
            }
            if (preHandleMap.chatMap != null)
            {
                preHandleMap.chatMap.clear();
                preHandleMap.chatMap = null;
            }
            if (preHandleMap.staffStatusList != null)
            {
                preHandleMap.staffStatusList.clear();
                preHandleMap.staffStatusList = null;
            }
        }
    }

    // 消息提醒intent
    private Intent notifyIntent = new Intent(COMMU_NOTIFY_INTENT_FILTER);

    // 消息已读intent
    private Intent readIntent = new Intent(COMMU_READ_MSG_FILTER);

    /**
     * Static, so one back-off value is shared by every DoNotifyTask. A successful response resets
     * it to 3000 ms, a 903 result sets it to 300000 ms, and any other failure adds 20000 ms while
     * it is below 300000. Example: 3000, 23000, 43000 and so on up to 283000; one more step
     * reaches 303000, and growth then stops.
     */
    private static long retryDelayTime = 3000;

    /**
     * 预处理 消息集合
     */
    private PreHandleMap preHandleMap;

    /**
     * 是否为免打扰
     */
    private int mute = 0;

    /**
     * 组织架构变化请求完成后，继续处理队列中的下一条消息，队列为空时处理聊天、公告消息
     */
    private Handler requestDeptHandler = new Handler()
    {
        // The message content is never read; its arrival alone means the department-change request
        // has finished.
        @Override
        public void handleMessage(Message msg)
        {
            // The next queued query starts only here, after the previous one has reported back, so
            // change requests run one after another, and the chat and announcement stage begins
            // only once the queue is drained.
            if (notifyMsgHandleQueue != null && notifyMsgHandleQueue.size() > 0)
            {
                handleNeedQueryMsg(notifyMsgHandleQueue.poll());
            } else
            {
                handleChatAndAnnounce();
            }
            // Handler.handleMessage does nothing by default, so this call adds no routing of its
            // own.
            super.handleMessage(msg);
        }
    };

    /**
     * 员工信息变化请求完成后，继续处理队列中的下一条消息，队列为空时处理聊天、公告消息
     */
    private Handler requestStaffHandler = new Handler()
    {
        // Same continuation as the department handler, reached when the staff-change request
        // reports back.
        @Override
        public void handleMessage(Message msg)
        {
            // Polling here keeps the fixed order department, staff, group that preHandleMessages
            // set up in the queue.
            if (notifyMsgHandleQueue != null && notifyMsgHandleQueue.size() > 0)
            {
                handleNeedQueryMsg(notifyMsgHandleQueue.poll());
            } else
            {
                handleChatAndAnnounce();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 群组信息变化请求完成后，继续处理队列中的下一条消息，队列为空时处理聊天、公告消息
     */
    private Handler requestGroupHandler = new Handler()
    {
        // Same continuation, reached when the group-change request reports back; group is the last
        // kind offered to the queue.
        @Override
        public void handleMessage(Message msg)
        {
            // When the queue is empty after a group refresh, the chain moves straight on to
            // announcements, chats and read receipts.
            if (notifyMsgHandleQueue != null && notifyMsgHandleQueue.size() > 0)
            {
                handleNeedQueryMsg(notifyMsgHandleQueue.poll());
            } else
            {
                handleChatAndAnnounce();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 开始处理单聊、群聊消息。
     */
    private Handler startHandleChatHandler = new Handler()
    {
        // Called back by AddAnnouncementTask once the announcements have been handed over. It
        // continues the chain with chats first and, only if there are none, with read receipts.
        @Override
        public void handleMessage(Message msg)
        {
            // Announcements are not checked again here, so the announcement list is not given to
            // AddAnnouncementTask a second time.
            if (preHandleMap.chatMap != null && preHandleMap.chatMap.size() > 0)
            {
                handleChat(preHandleMap.chatMap);
            } else if ((preHandleMap.readMsgMap != null && preHandleMap.readMsgMap
                    .size() > 0)
                    || (preHandleMap.readNotifyMap != null && preHandleMap.readNotifyMap
                            .size() > 0))
            {
                handleRead();
            }
        }
    };

    /**
     * 加入一个消息队列 queue 消息队列用于暂存异步请求数据的支持类型
     */
    private NotifyMsgHandleQueue notifyMsgHandleQueue;

    /**
     * onPostExecute 作用：通知消息处理
     */
    @Override
    protected void onPostExecute(JSONObject result)
    {
        // As an AsyncTask callback this runs on the main thread after the notify request returns.
        super.onPostExecute(result);
        // A cancelled task only empties the shared task map and starts no new request.
        if (isCancelled())
        {
            CAMApp.getInstance().getDoNotifyTaskMap().clear();
            return;
        }
        // While notifications are stopped, the result is ignored entirely and no follow-up request
        // is posted from here.
        if (!CAMApp.getInstance().isStopNotify())
        {
            CAMLog.v(TAG, "返回数据" + result);
            // Helper.checkNotify chooses between the success branch and the retry branch below.
            if (Helper.checkNotify(result))
            {
                // Any successful response ends the back-off, so the next failure starts again from
                // 3000 + 20000 ms.
                retryDelayTime = 3000;
                JSONObject header = result.optJSONObject("header");
                if (header != null)
                {
                    header.optString("chat_session");
                }
                // A missing notify_time falls back to the current server time.
                long notifyTime = result.optLong("notify_time",
                        CAMApp.getServerTime().getTime());
                // Only a notify time strictly later than the stored one is processed. An equal or
                // older time just starts a new request, so a response whose time is not newer than
                // the stored time is never handled twice.
                if (notifyTime > CAMApp.getInstance()
                        .getSpUtil(CAMApp.getInstance().getTenant())
                        .getLastNotifyTime())
                {
                    JSONArray messages = result.optJSONArray("messages");
                    // 消息免打扰判断
                    mute = result.optInt("mute", 0);
                    if (messages != null && messages.length() > 0)
                    {
                        // The stored time moves forward before processing starts, so even if
                        // processing stops part way, a response with this same time fails the
                        // check above.
                        CAMApp.getInstance().setCurrentNotifyTime(notifyTime);
                        CAMApp.getInstance()
                                .getSpUtil(CAMApp.getInstance().getTenant())
                                .setLastNotifyTime(notifyTime);
                        // 预处理 各类消息
                        preHandleMap = preHandleMessages(messages, notifyTime);
                        // Server queries come before chats and announcements, so chats are shown
                        // only after the department, staff and group data are refreshed.
                        if (notifyMsgHandleQueue != null
                                && notifyMsgHandleQueue.size() > 0)
                        {
                            handleNeedQueryMsg(notifyMsgHandleQueue.poll());
                        } else
                        {
                            // 处理单聊、群聊、公告消息
                            handleChatAndAnnounce();
                        }
                    } else if (notifyTime
                            - CAMApp.getInstance()
                                    .getSpUtil(CAMApp.getInstance().getTenant())
                                    .getLastNotifyTime() > 6000)
                    {
                        // An empty batch stores the new time only when it is more than 6000 ms
                        // past the stored one. Example: stored 10000 and notify 17000 gives 7000,
                        // so it is saved; 15000 gives 5000 and leaves the stored time unchanged.
                        CAMLog.v(TAG, "维持长连接");
                        CAMApp.getInstance().setCurrentNotifyTime(notifyTime);
                        CAMApp.getInstance()
                                .getSpUtil(CAMApp.getInstance().getTenant())
                                .setLastNotifyTime(notifyTime);
                        // The shared task map is emptied before every new notify request, and
                        // every restart point in this class follows that order.
                        CAMApp.getInstance().getDoNotifyTaskMap().clear();
                        RequestNotify.post(null);
                    } else
                    {
                        CAMApp.getInstance().getDoNotifyTaskMap().clear();
                        RequestNotify.post(null);
                    }
                } else
                {
                    CAMApp.getInstance().getDoNotifyTaskMap().clear();
                    RequestNotify.post(null);
                }
            } else
            {
                // Failure branch: a retry is always scheduled on mHandler, with the delay chosen
                // by the return code.
                CAMLog.v(TAG, "异常长连接");
                // Code 903 gets the long fixed delay; any other failure gets the growing delay.
                if (result.optInt("retcode") == 903)
                {
                    // 请求过于频繁需要延时请求
                    retryDelayTime = 300000;
                    // The stored time goes up by one. For example, 10000 becomes 10001, so a later
                    // response whose notify_time is 10001 or lower is not processed.
                    long lastNotifyTime = CAMApp.getInstance()
                            .getSpUtil(CAMApp.getInstance().getTenant())
                            .getLastNotifyTime();
                    CAMApp.getInstance()
                            .getSpUtil(CAMApp.getInstance().getTenant())
                            .setLastNotifyTime(lastNotifyTime + 1);
                    // The retry runs after retryDelayTime, here 300000 ms, and then clears the
                    // task map and posts a new request like every other restart.
                    mHandler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            CAMLog.v(TAG,
                                    "donotifytask请求过于频繁发起长连接");
                            CAMApp.getInstance().getDoNotifyTaskMap().clear();
                            RequestNotify.post(null);
                        }
                    }, retryDelayTime);
                } else
                {
                    // Growth stops once the delay reaches 300000 or more, so a delay already set
                    // to 300000 by a 903 stays there.
                    if (retryDelayTime < 300000)
                    {
                        retryDelayTime += 20000;
                    }
                    mHandler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            CAMLog.v(TAG, "donotifytask异常发起长连接");
                            CAMApp.getInstance().getDoNotifyTaskMap().clear();
                            RequestNotify.post(null);
                        }
                    }, retryDelayTime);
                }
                // Both failure branches also send the result to mHandler as a logic-error message,
                // after the retry has been scheduled.
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    /**
     * 预处理长连接返回的各类消息：聊天、撤回、已读、删除、置顶、免打扰等。<br>
     * 需要请求服务端数据的组织架构、员工、群组变化按顺序加入队列。
     */
    private PreHandleMap preHandleMessages(JSONArray messages, long notifyTime)
    {
        // Chat entries are handed to PreParseMsgs.parseMsgs with a conversation key: the peer's or
        // sender's id for single chats and the group id for group chats.
        HashMap<String, ArrayList<ChatMessage>> chatList = new HashMap<String, ArrayList<ChatMessage>>();
        ArrayList<Announcement> announceList = new ArrayList<Announcement>();
        ArrayList<NotifyMessage> staffStatusList = new ArrayList<NotifyMessage>();
        // readMsgMap is keyed by the receipt's target and keeps the newest receipt per key;
        // readNotifyMap holds announcement receipts keyed by their createtime.
        HashMap<String, ReadMsg> readMsgMap = new HashMap<String, ReadMsg>();
        HashMap<Long, ReadMsg> readNotifyMap = new HashMap<Long, ReadMsg>();

        // Each of these keeps only the last message of its kind in the batch, because later ones
        // overwrite earlier ones, so the server is queried at most once per kind.
        NotifyMessage needQueryMsg = null;
        NotifyMessage needQueryStaffMsg = null;
        NotifyMessage needQueryGroupMsg = null;
        for (int i = 0; i < messages.length(); i++)
        {
            // A JSONException from getJSONObject skips only that element; the rest of the batch is
            // still handled.
            try
            {
                JSONObject object = messages.getJSONObject(i);
                // A missing kind reads as 0 and falls to the default case, so that element is
                // ignored.
                int kind = object.optInt("kind");
                int type = object.optInt("type");
                JSONObject body = object.optJSONObject("body");
                switch (kind)
                {
                    case 1:// 组织架构更新
                    {
                        // Department changes are not applied here; they only mark that a
                        // department query is needed.
                        needQueryMsg = new NotifyMessage(kind, type, null, null,
                                body);
                        break;
                    }
                    case 2:// 群组
                    {
                        String to = object.optString("to");
                        // Group type 1 is a group change that needs a query. Any other type
                        // becomes a group system message of chat type 5, with the group id as both
                        // sender and target.
                        if (type == 1)
                        {
                            needQueryGroupMsg = new NotifyMessage(kind, type,
                                    null, null, body);
                        } else
                        {
                            PreParseMsgs.parseMsgs(chatList, to,
                                    buildChatMessage(false, body, to, to, 5,
                                            false, 0));
                        }
                        break;
                    }
                    case 3:// 员工更新
                    {
                        // Type 4 is a staff-info change that needs a version query. Other types
                        // are presence events: they are applied at once through handleStaff and
                        // also recorded in staffStatusList.
                        if (type == 4)
                        {
                            needQueryStaffMsg = new NotifyMessage(kind, type,
                                    null, null, body);
                        } else
                        {
                            staffStatusList.add(new NotifyMessage(kind, type,
                                    null, null, body));
                            if (body != null)
                            {
                                handleStaff(body, type);
                            }
                        }
                        break;
                    }
                    case 4:// 单聊
                    {
                        String from = object.optString("from");
                        String to = object.optString("to");
                        // Server type 5 is stored as chat type 6, which buildChatMessage builds as
                        // a file message; any other type passes through unchanged.
                        int rType = type == 5 ? 6 : type;
                        // A single-chat message with an empty to is filed under the sender's id
                        // instead.
                        PreParseMsgs.parseMsgs(chatList,
                                StringUtil.isEmpty(to) ? from : to,
                                buildChatMessage(true, body, from, to, rType,
                                        false, 0));
                        break;
                    }
                    case 5:// 群聊
                    {
                        String from = object.optString("from");
                        String to = object.optString("to");
                        // Group chats use the same 5-to-6 type mapping but are always keyed by the
                        // group id in to.
                        int rType = type == 5 ? 6 : type;
                        PreParseMsgs.parseMsgs(chatList, to,
                                buildChatMessage(false, body, from, to, rType,
                                        false, 0));
                        break;
                    }
                    case 7:// 已读回执、删除消息
                    {
                        // The receipt key comes from the body, not from the outer message, and
                        // action defaults to 1 when it is absent.
                        String key = body.optString("to");
                        int action = body.optInt("action", 1);
                        long createtime = body.optLong("createtime", 0);
                        switch (type)
                        {
                            case 1:
                                // Actions 1 and 2 keep, per key, only the receipt with the highest
                                // createtime; with an equal createtime, the one seen first stays.
                                // Example: receipts 100, then 300, then 200 for one key leave the
                                // receipt at 300.
                                if (action == 1)
                                {
                                    if (readMsgMap.containsKey(key))
                                    {
                                        ReadMsg lastRead = readMsgMap.get(key);
                                        if (lastRead.creattime < createtime)
                                        {
                                            lastRead = new ReadMsg(action, key,
                                                    createtime);
                                            readMsgMap.put(key, lastRead);
                                        }
                                    } else
                                    {
                                        ReadMsg read = new ReadMsg(action, key,
                                                createtime);
                                        readMsgMap.put(key, read);
                                    }
                                } else if (action == 2)
                                {
                                    if (readMsgMap.containsKey(key))
                                    {
                                        ReadMsg lastRead = readMsgMap.get(key);
                                        if (lastRead.creattime < createtime)
                                        {
                                            lastRead = new ReadMsg(action, key,
                                                    createtime);
                                            readMsgMap.put(key, lastRead);
                                        }
                                    } else
                                    {
                                        ReadMsg read = new ReadMsg(action, key,
                                                createtime);
                                        readMsgMap.put(key, read);
                                    }
                                } else if (action == 3)// 公告回执按创建时间保存
                                {
                                    // Announcement receipts are keyed by createtime, so two with
                                    // the same createtime keep only the later one in the batch.
                                    readNotifyMap.put(createtime, new ReadMsg(
                                            action, key, createtime));
                                }
                                break;
                            case 2:
                                // Deletes are applied to the databases right away during
                                // preprocessing rather than queued with the chats.
                                long createtimeDel = body
                                        .optLong("createtime");
                                String userIdDel = body.optString("from");
                                switch (action)
                                {
                                    case 1:// 删除单聊消息
                                    {
                                        // The record is deleted first so that getLastMsg returns
                                        // the newest remaining message of that single chat. The
                                        // recent-conversation entry is then rebuilt from it, or
                                        // removed when the chat has nothing left.
                                        CAMApp.getInstance()
                                                .getMsgRecordDbHelper(
                                                        CAMApp.getInstance()
                                                                .getTenant())
                                                .deleteMsg(userIdDel, 1,
                                                        createtimeDel);
                                        ChatMessage lastMsg = CAMApp
                                                .getInstance()
                                                .getMsgRecordDbHelper(
                                                        CAMApp.getInstance()
                                                                .getTenant())
                                                .getLastMsg(userIdDel, 1);
                                        // The broadcast carries the rebuilt recent message only
                                        // when one exists; createtime, userid and type 1 are
                                        // always added.
                                        Intent intent = new Intent(
                                                "del_chatmsg_filter");
                                        if (lastMsg != null)
                                        {
                                            ChatMessage msg = CloneChatMessage
                                                    .cloneChatMessage4Recent(
                                                            CAMApp.getInstance()
                                                                    .getTenant(),
                                                            lastMsg);
                                            intent.putExtra("message", msg);
                                            CAMApp.getInstance()
                                                    .getMsgRecentDbHelper(
                                                            CAMApp.getInstance()
                                                                    .getTenant())
                                                    .saveRecent(msg);
                                        } else
                                        {
                                            CAMApp.getInstance()
                                                    .getMsgRecentDbHelper(
                                                            CAMApp.getInstance()
                                                                    .getTenant())
                                                    .delRecentMsg(
                                                            userIdDel,
                                                            createtimeDel);
                                        }
                                        intent.putExtra("createtime",
                                                createtimeDel);
                                        intent.putExtra("userid", userIdDel);
                                        intent.putExtra("type", 1);
                                        CAMApp.getInstance().sendBroadcast(
                                                intent);
                                        CAMLog.v(TAG,
                                                "删除单聊消息处理完毕发起长连接");
                                        // A delete stores the notify time; the new long
                                        // connection is started once the rest of this
                                        // batch has been handled.
                                        CAMApp.getInstance().setCurrentNotifyTime(
                                                notifyTime);
                                        CAMApp.getInstance()
                                                .getSpUtil(
                                                        CAMApp.getInstance()
                                                                .getTenant())
                                                .setLastNotifyTime(notifyTime);
                                        break;
                                    }
                                    case 2:// 删除群聊消息
                                    {
                                        // Same steps as the single-chat delete, using conversation
                                        // type 2 for the group in both database calls and in the
                                        // broadcast.
                                        CAMApp.getInstance()
                                                .getMsgRecordDbHelper(
                                                        CAMApp.getInstance()
                                                                .getTenant())
                                                .deleteMsg(userIdDel, 2,
                                                        createtimeDel);
                                        ChatMessage lastMsg = CAMApp
                                                .getInstance()
                                                .getMsgRecordDbHelper(
                                                        CAMApp.getInstance()
                                                                .getTenant())
                                                .getLastMsg(userIdDel, 2);
                                        Intent intent = new Intent(
                                                "del_chatmsg_filter");
                                        if (lastMsg != null)
                                        {
                                            ChatMessage msg = CloneChatMessage
                                                    .cloneChatMessage4Recent(
                                                            CAMApp.getInstance()
                                                                    .getTenant(),
                                                            lastMsg);
                                            intent.putExtra("message", msg);
                                            CAMApp.getInstance()
                                                    .getMsgRecentDbHelper(
                                                            CAMApp.getInstance()
                                                                    .getTenant())
                                                    .saveRecent(msg);
                                        } else
                                        {
                                            CAMApp.getInstance()
                                                    .getMsgRecentDbHelper(
                                                            CAMApp.getInstance()
                                                                    .getTenant())
                                                    .delRecentMsg(
                                                            userIdDel,
                                                            createtimeDel);
                                        }
                                        intent.putExtra("createtime",
                                                createtimeDel);
                                        intent.putExtra("userid", userIdDel);
                                        intent.putExtra("type", 2);
                                        CAMApp.getInstance().sendBroadcast(
                                                intent);
                                        CAMLog.v(TAG,
                                                "删除群聊消息处理完毕发起长连接");
                                        // Unlike the single-chat branch, the time is stored here
                                        // without a comment, but the effect is the same: the
                                        // batch's notify time is saved at once.
                                        CAMApp.getInstance().setCurrentNotifyTime(
                                                notifyTime);
                                        CAMApp.getInstance()
                                                .getSpUtil(
                                                        CAMApp.getInstance()
                                                                .getTenant())
                                                .setLastNotifyTime(notifyTime);
                                        break;
                                    }
                                    case 3:// 删除公告
                                    {
                                        // Deleting an announcement touches no database here; it
                                        // only broadcasts the createtime of the announcement to
                                        // remove.
                                        Intent ann_intent = new Intent(
                                                "del_announce_filter");
                                        ann_intent.putExtra("createtime",
                                                createtimeDel);
                                        CAMApp.getInstance().sendBroadcast(
                                                ann_intent);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }

                        break;
                    }
                    case 10:// 撤回
                    {
                        // Recalls are built as text-type messages (type 1) flagged as recalled,
                        // with the batch's notify time as the recall time; type 1 is a single chat
                        // and type 2 a group chat.
                        if (type == 1)
                        {
                            String from = object.optString("from");
                            String to = object.optString("to");
                            // As with ordinary single chats, an empty to files the recall under
                            // the sender.
                            String key = StringUtil.isEmpty(to) ? from : to;
                            PreParseMsgs.parseMsgs(chatList, key,
                                    buildChatMessage(true, body, from, to, 1,
                                            true, notifyTime));
                        } else if (type == 2)
                        {
                            String from = object.optString("from");
                            String to = object.optString("to");
                            PreParseMsgs.parseMsgs(chatList, to,
                                    buildChatMessage(false, body, from, to, 1,
                                            true, notifyTime));
                        }
                        break;
                    }
                    case 11:// 已读状态更新
                    {
                        // Kind 11 carries no content, only a new read state for an existing
                        // message id, so a bare ChatMessage is filled by hand instead of through
                        // buildChatMessage.
                        int readState = body.optInt("readstate");
                        String readInfo = body.optString("readinfo");
                        String from = object.optString("from");
                        String to = object.optString("to");
                        ChatMessage stateMsg = new ChatMessage();
                        stateMsg.readState = readState;
                        stateMsg.readStateStr = readInfo;
                        stateMsg.setSenderId(from);
                        stateMsg.setMsgId(body.optString("id"));
                        stateMsg.isUpdateReadState = true;
                        // These two fields mark the entry as a read-state update; it still travels
                        // through the same chat map as new messages.
                        stateMsg.readReqState = 2;
                        if (type == 1)
                        {
                            stateMsg.setReceiveType(1);
                            // For a single chat without a to, the update is filed under the
                            // sender, matching how the message itself was keyed.
                            if (StringUtil.isEmpty(to))
                            {
                                to = from;
                            }
                            PreParseMsgs.parseMsgs(chatList, to, stateMsg);
                        } else if (type == 2)
                        {
                            stateMsg.setReceiveType(2);
                            PreParseMsgs.parseMsgs(chatList, to, stateMsg);
                        }
                        break;
                    }
                    case 13:// 置顶
                    {
                        // Pinned conversations: the server version is saved, the new set is stored
                        // in CAMApp, and a broadcast with top=true reports the change.
                        CAMApp.getInstance()
                                .getSpUtil(CAMApp.getInstance().getTenant())
                                .saveData("top_version",
                                        body.optString("version", ""));
                        CAMApp.getInstance().setTopSet(
                                body.optString("top", ""));
                        Intent intent = new Intent(
                                "intent_filter_chat_receive");
                        intent.putExtra("top", true);
                        CAMApp.getInstance().sendBroadcast(intent);
                        break;
                    }
                    case 14:// 免打扰
                    {
                        // Do-not-disturb settings follow the same steps as pinning: save the
                        // version, store the set, and broadcast with nodisturb=true.
                        CAMApp.getInstance()
                                .getSpUtil(CAMApp.getInstance().getTenant())
                                .saveData("nodisturb_version",
                                        body.optString("version", ""));
                        CAMApp.getInstance().setNotdisturbSet(
                                body.optString("nodisturb", ""));
                        Intent intent = new Intent(
                                "intent_filter_chat_receive");
                        intent.putExtra("nodisturb", true);
                        CAMApp.getInstance().sendBroadcast(intent);
                        break;
                    }
                    default:
                        break;
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // 需要异步请求的数据按顺序加入队列中
        if (notifyMsgHandleQueue == null)
        {
            // The queue is created on first use and otherwise emptied, so entries left from an
            // earlier batch are dropped.
            notifyMsgHandleQueue = new NotifyMsgHandleQueue();
        } else
        {
            notifyMsgHandleQueue.clear();
        }
        // Entries are offered in a fixed order, department, then staff, then group, whatever their
        // order in the batch.
        if (needQueryMsg != null)
        {
            notifyMsgHandleQueue.offer(needQueryMsg);
        }
        if (needQueryStaffMsg != null)
        {
            notifyMsgHandleQueue.offer(needQueryStaffMsg);
        }
        if (needQueryGroupMsg != null)
        {
            notifyMsgHandleQueue.offer(needQueryGroupMsg);
        }
        // The lists and maps are passed as they are; handleChat and handleRead later give these
        // same objects to CAMApp.
        return new PreHandleMap(chatList, announceList, staffStatusList,
                readMsgMap, readNotifyMap);
    }

    /**
     * 处理需要请求服务端数据的消息。一个异步请求结束后再处理队列中的下一条，
     * 队列处理完后进入单聊、群聊、公告消息的处理。
     *
     * @param notifyMsg
     *            需要请求的消息
     */
    private void handleNeedQueryMsg(NotifyMessage notifyMsg)
    {
        // Kinds 1 and 2 start a department or group refresh. Kind 3 arrives here only as type 4,
        // because other staff types are handled during preprocessing, so the else branch simply
        // moves on to the chat stage.
        switch (notifyMsg.getKind())
        {
            case 1:
                handleOrganization(notifyMsg.getBody());
                break;
            case 2:
                handleGroupChanged(notifyMsg.getBody());
                break;
            case 3:
                if (notifyMsg.getType() == 4)
                {
                    int type = notifyMsg.getType();
                    handleStaff(notifyMsg.getBody(), type);
                } else
                {
                    // 处理单聊、群聊消息
                    handleChatAndAnnounce();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 依次处理公告、单聊群聊消息、已读回执，都为空时重新发起长连接
     */
    private void handleChatAndAnnounce()
    {
        // Only one stage starts per call: announcements first, then chats, then read receipts.
        // After announcements, the chain continues through startHandleChatHandler instead of
        // returning here. preHandleMap must already be set by onPostExecute.
        if (preHandleMap.announceList != null
                && preHandleMap.announceList.size() > 0)
        {
            // 企信公告
            handleAnnouncement(preHandleMap.announceList);
        } else if (preHandleMap.chatMap != null && preHandleMap.chatMap.size() > 0)
        {
            // 处理单聊、群聊消息
            handleChat(preHandleMap.chatMap);
        } else if ((preHandleMap.readMsgMap != null && preHandleMap.readMsgMap
                .size() > 0)
                || (preHandleMap.readNotifyMap != null && preHandleMap.readNotifyMap
                        .size() > 0))
        {
            handleRead();
        } else
        {
            // Nothing is left to deliver, so the next long-poll request starts immediately.
            CAMLog.v(TAG, "donotifytask消息、公告、已读为空发起长连接");
            CAMApp.getInstance().getDoNotifyTaskMap().clear();
            RequestNotify.post(null);
        }
    }

    private void handleRead()
    {
        // The receipts are handed over through CAMApp; readIntent carries no extras, so the
        // broadcast only signals that they are ready.
        CAMApp.getInstance().setReadMsgMap(preHandleMap.readMsgMap);
        CAMApp.getInstance().setReadAnnounceMap(preHandleMap.readNotifyMap);
        // The explicit component sends the broadcast only to CommNotifyReceiver in that package,
        // not to every receiver of the action.
        readIntent.setComponent(new ComponentName("com.cyvonia.cam.android.phone",
                "com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver"));
        CAMApp.getInstance().sendBroadcast(readIntent);
    }

    /**
     * 将单聊、群聊消息广播给CommNotifyReceiver处理
     */
    private void handleChat(HashMap<String, ArrayList<ChatMessage>> chatMap)
    {
        // handleRead is not called when chats exist, so the per-conversation receipts are
        // published here as well; the announcement receipts are not.
        CAMApp.getInstance().setReadMsgMap(preHandleMap.readMsgMap);
        CAMApp.getInstance().setChatMsgMap(chatMap);
        // The same Intent object is reused on every call, so the mute extra is simply overwritten
        // with the latest value.
        notifyIntent.putExtra("mute", mute);
        notifyIntent.setComponent(new ComponentName("com.cyvonia.cam.android.phone",
                "com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver"));
        CAMApp.getInstance().sendBroadcast(notifyIntent);
    }

    /**
     * 开始处理企信公告，完成后再处理单聊、群聊消息。
     *
     * @param noticeList
     *            公告列表
     */
    private void handleAnnouncement(ArrayList<Announcement> noticeList)
    {
        CAMLog.v(TAG, "announcement");
        // Announcement receipts are published before the announcements are handed over. The
        // callback handler then carries the chain on to chats or read receipts.
        CAMApp.getInstance().setReadAnnounceMap(preHandleMap.readNotifyMap);
        AddAnnouncementTask addAnnounceTask = new AddAnnouncementTask(
                CAMApp.getInstance().getTenant(), startHandleChatHandler, mute);
        // AsyncTask.execute returns at once; the chain continues only when the task messages
        // startHandleChatHandler.
        addAnnounceTask.execute(noticeList);
    }

    /**
     * 更新员工在线状态，自己的状态只在clientType为2时更新
     *
     * @param userId
     *            员工id
     * @param clientType
     *            客户端类型
     * @param state
     *            状态
     */
    private void handleOnline(String userId, int clientType, int state)
    {
        // Events about the current user change stored state only when clientType is 2; events
        // about anyone else always do. The parameter array order is user id, client type and
        // state, where the state is the staff event type 1, 2 or 3.
        String selfWorkId = CAMApp.getInstance().getSelfId();
        Object[] param = { userId, clientType, state };
        if (selfWorkId.equals(userId))
        {
            if (clientType == 2)
            {
                UpdateStaffStateTask updateTask = new UpdateStaffStateTask();
                updateTask.execute(param);
            }
        } else
        {
            UpdateStaffStateTask updateTask = new UpdateStaffStateTask();
            updateTask.execute(param);
        }
    }

    /**
     * 处理请求结果，如果是组织架构变化，更新数据库。
     *
     * @param body
     *            消息体
     */
    private void handleOrganization(JSONObject body)
    {
        if (body != null)
        {
            CAMLog.v(TAG, "handleOrganization");
            // A missing version reads as 0, so nothing is requested unless the stored department
            // version is below 0.
            long newVersion = body.optLong("version", 0);
            long oldVersion = CAMApp.getInstance()
                    .getVersionDbHelper(CAMApp.getInstance().getTenant())
                    .getDeptVerison();
            // Example: stored version 5 and message version 7 start a request for changes since 5;
            // a message version of 5 or lower continues with chats instead.
            if (oldVersion < newVersion)
            {
                ChooseUtil.querymanger(CAMApp.getInstance());
                // requestDeptHandler is the callback, so the chain resumes there once the
                // department changes have been fetched.
                RequestChangedDepts.post(requestDeptHandler, oldVersion);
            } else
            {
                handleChatAndAnnounce();
            }
        } else
        {
            handleChatAndAnnounce();
        }
    }

    /**
     * 处理请求结果，如果群组变化，更新数据库。
     *
     * @param body
     *            消息体
     */
    private void handleGroupChanged(JSONObject body)
    {
        if (body != null)
        {
            // Same version rule as departments, using the stored group version; a missing version
            // reads as 0.
            long newVersion = body.optLong("version", 0);
            long oldVersion = CAMApp.getInstance()
                    .getVersionDbHelper(CAMApp.getInstance().getTenant())
                    .getGroupVersion();
            if (oldVersion < newVersion)
            {
                // requestGroupHandler resumes the chain after the group changes arrive.
                RequestChangedGroups.post(requestGroupHandler, oldVersion);
            } else
            {
                handleChatAndAnnounce();
            }
        } else
        {
            handleChatAndAnnounce();
        }
    }

    /**
     * 处理请求结果，如果员工变化，更新数据库。
     *
     * @param body
     *            消息体
     * @param type
     *            消息类型
     */
    private void handleStaff(JSONObject body, int type)
    {
        if (body != null)
        {
            // The staff id and client type are read for every type, but only the presence types 1
            // to 3 use them.
            String userId = body.optString("staff");
            int clientType = body.optInt("client_type");
            // Only type 4 and a null body continue the chain. Types 1, 2, 3 and 5 return without
            // it, which matters because preHandleMessages calls this directly for non-4 staff
            // types during preprocessing.
            switch (type)
            {
                case 1:
                    // 用户上线 更新员工上线状态
                    CAMLog.v(TAG, "USER_ON_LINE");
                    String chatSession = body.optString("client_session");
                    // The event type itself is passed as the presence state: 1 online, 2 offline,
                    // 3 away.
                    handleOnline(userId, clientType, type);
                    break;
                case 2:
                    // 用户下线
                    CAMLog.v(TAG, "USER_OFF_LINE");
                    handleOnline(userId, clientType, type);
                    break;
                case 3:
                    CAMLog.v(TAG, "USER_GO_AWAY");
                    handleOnline(userId, clientType, type);
                    break;
                case 4:
                    CAMLog.v(TAG, "STAFFS_INFOS_CHANGED");
                    // 员工信息变化
                    long newVersion = body.optLong("version", 0);
                    long oldVersion = CAMApp.getInstance()
                            .getVersionDbHelper(CAMApp.getInstance().getTenant())
                            .getStaffVersion();
                    // Example: stored staff version 3 and message version 5 start a request for
                    // changes since 3, and requestStaffHandler resumes the chain afterwards.
                    if (oldVersion < newVersion)
                    {
                        RequestChangedStaffs.post(requestStaffHandler,
                                oldVersion);
                    } else
                    {
                        handleChatAndAnnounce();
                    }
                    break;
                case 5:
                    // Type 5 is only logged here; the session id is read but not passed on.
                    CAMLog.v(TAG, "TWOD_CODE_LOGIN");
                    // 二维码登陆
                    String session_id = body.optString("session_id");
                    break;
                default:
                    break;
            }
        } else
        {
            handleChatAndAnnounce();
        }
    }

    /**
     * 根据消息体构建公告
     *
     * @return 公告
     */
    private Announcement buildAnnouncement(String sender, JSONObject body)
    {
        // The sender is set only when it is non-empty, and all other fields are filled only when a
        // body is present.
        Announcement announce = new Announcement();
        if (!StringUtil.isEmpty(sender))
        {
            announce.setSender(sender);
        }
        if (body != null)
        {
            // A missing createtime falls back to the current server time, while a missing date
            // becomes -1.
            long createtime = body.optLong("createtime",
                    CAMApp.getServerTime().getTime());
            long date = body.optLong("date", -1);
            String title = body.optString("title");
            String text = body.optString("text");
            String signature = body.optString("signature");
            JSONArray filesObj = body.optJSONArray("files");

            announce.setSender(sender);
            announce.setCreateTime(createtime);
            announce.setDate(date);
            announce.setTitle(title);
            announce.setText(text);
            announce.setSignature(signature);

            // Attached files are kept as raw JSON text, and only when the array is non-empty.
            if (filesObj != null && filesObj.length() > 0)
            {
                announce.setFileStr(filesObj.toString());
            }
        }
        return announce;
    }

    /**
     * 封装 单聊、群聊消息
     *
     */
    private ChatMessage buildChatMessage(boolean isSingle, JSONObject body,
            String from, String to, int type, boolean isRecall,
            long recallTime)
    {
        ChatMessage msg = new ChatMessage();
        msg.setSenderId(from);
        // body must not be null, since it is read here without a check; a missing createtime falls
        // back to the current server time.
        long sendTime = body.optLong("createtime",
                CAMApp.getServerTime().getTime());
        msg.setSendTime(sendTime);
        // isCome is 2 for messages sent by the current user, for example from another of their
        // devices, and 1 for everything else, including an empty sender.
        if (!StringUtil.isEmpty(from) && from.equals(CAMApp.getInstance().getSelfId()))
        {
            msg.setIsCome(2);
        } else
        {
            msg.setIsCome(1);
        }
        String messageId = body.optString("id");
        // Without a server id, sender plus send time is used. Example: sender "u7" and time 1500
        // give id "u71500".
        msg.setMsgId(StringUtil.isEmpty(messageId) ? from + sendTime
                : messageId);
        msg.setMsgType(type);
        // Single chats set the user id only when to is non-empty, but always use receive type 1;
        // group chats always set the group id and receive type 2.
        if (isSingle)
        {
            if (!StringUtil.isEmpty(to))
            {
                msg.setUserId(to);
            }
            msg.setReceiveType(1);
        } else
        {
            msg.setGroupId(to);
            msg.setReceiveType(2);
        }
        JSONArray imagesObj = body.optJSONArray("images");
        // Any non-empty images array turns the message into rich text type 1997, whatever type was
        // passed in, including recalls and group system messages.
        if (imagesObj != null && imagesObj.length() > 0)
        {
            type = 1997;
            msg.setMsgType(type);
        }
        // The content field is filled according to the type; types without a case keep an empty
        // content.
        switch (type)
        {
            case 1:
                msg.setContent(body.optString("text"));
                break;
            case 2:
                msg.setContent(body.optString("path"));
                break;
            case 3:
                msg.setContent(body.optString("voice"));
                break;
            case 4:
                double lat = body.optDouble("lat");
                double lng = body.optDouble("lng");
                String address = body.optString("address");
                // The location is stored both as an object and as its string form in the content.
                ChatLocation location = new ChatLocation(lat, lng, 0, address);
                msg.setLocation(location);
                msg.setContent(location.toString());
                break;
            case 5:
                msg.setContent(body.optString("text"));
                break;
            case 11:
                // Chat-history messages keep the whole body as content and also pull out the title
                // and the list of entries.
                msg.setContent(body.toString());
                JSONObject history = body.optJSONObject("chathistory");
                if (history != null)
                {
                    msg.historyTitle = history.optString("title");
                    JSONArray array = history.optJSONArray("list");
                    if (array != null && array.length() > 0)
                    {
                        ArrayList<String> historyList = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++)
                        {
                            historyList.add(array.optString(i));
                        }
                        msg.historyList = historyList;
                    }
                }
                break;
            case 12:
                msg.setContent(body.toString());
                break;
            case 1997:// 图文消息
                msg.setContent(body.toString());
                msg.setText(body.optString("text", ""));
                // Each image is stored with its position in the text and its file id; entries that
                // are not JSON objects are skipped.
                for (int i = 0; i < imagesObj.length(); i++)
                {
                    JSONObject object = imagesObj.optJSONObject(i);
                    if (object != null)
                    {
                        RichTextImage textImage = new RichTextImage(
                                object.optInt("pos"),
                                object.optString("fileid"));
                        msg.addTextImages(textImage);
                    }
                }
                break;
            case 6:// 文件
                // File messages are turned into a FileBean whose string form becomes the content;
                // missing name, id and ossid default to empty and size to 0.
                String filename = body.optString("filename", "");
                long size = body.optLong("size", 0);
                String fileid = body.optString("fileid", "");
                FileBean fileBean = new FileBean(filename, size);
                fileBean.setOriName(filename);
                fileBean.setId(fileid);
                fileBean.setOssid(body.optString("ossid", ""));
                fileBean.setDate(body.optLong("createtime",
                        CAMApp.getServerTime().getTime()));
                fileBean.setRecent(true);
                fileBean.setType(1);
                // The description target comes from GetUserUtil using the conversation type and
                // the message's user id.
                String fileDest = GetUserUtil.getFileDesc(isSingle ? 1 : 2,
                        msg.getUserId());
                // Outgoing files get status 11 and a "发给" description, incoming ones status 5 and
                // "来自"; with no target name the description stays empty.
                if (msg.getIsCome() == 2)
                {
                    fileBean.setStatus(11);
                    fileBean.setDescription(StringUtil.isEmpty(fileDest) ? ""
                            : "发给" + fileDest);
                } else
                {
                    fileBean.setStatus(5);
                    fileBean.setDescription(StringUtil.isEmpty(fileDest) ? ""
                            : "来自" + fileDest);
                }
                // The FileBean keeps a reference back to its chat message through receive type,
                // user id and message id.
                fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(
                        msg.getReceiveType(), msg.getUserId(), msg.getMsgId()));
                msg.setContent(fileBean.toString());
                break;
            case 8:
                msg.setContent(body.toString());
                break;
            default:
                break;
        }
        msg.isRecall = isRecall;
        msg.recallTime = recallTime;
        // Recalled messages are marked as read.
        if (isRecall)
        {
            msg.setIsRead(1);
        }
        msg.readState = body.optInt("readstate");
        msg.readStateStr = body.optString("readinfo");
        // The recall and read-state fields are also copied into a JSON memo; a JSONException only
        // logs, and the memo then holds whatever was written before it.
        JSONObject memobj = new JSONObject();
        try
        {
            memobj.put("isrecall", msg.isRecall);
            memobj.put("recalltime", msg.recallTime);
            memobj.put("readstate", msg.readState);
            memobj.put("readinfo", msg.readStateStr);
            memobj.put("readreq", msg.readReqState);
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        msg.setMemo(memobj.toString());
        CAMLog.d("MyDebug", "buildChatMessage msgid:" + msg.getMsgId()
                + "\nMemo:" + msg.getMemo());
        return msg;
    }

    /**
     * 封装的 预处理消息集合 包括：聊天消息、公告、员工状态、单已读回执、全部已读回执。 作用：保存多种消息类型的 集合
     */
    private class PreHandleMap
    {
        /**
         * The fields are package-private and are read and nulled directly by the outer class,
         * without accessors.
         */
        HashMap<String, ArrayList<ChatMessage>> chatMap;

        ArrayList<Announcement> announceList;

        ArrayList<NotifyMessage> staffStatusList;

        HashMap<String, ReadMsg> readMsgMap;

        HashMap<Long, ReadMsg> readNotifyMap;

        public PreHandleMap(
                HashMap<String, ArrayList<ChatMessage>> chatList,
                ArrayList<Announcement> announceList,
                ArrayList<NotifyMessage> staffStatusList,
                HashMap<String, ReadMsg> readMsgMap,
                HashMap<Long, ReadMsg> readNotifyMap)
        {
            // References are stored as given, so changes to these collections are seen by everyone
            // who holds them.
            this.chatMap = chatList;
            this.announceList = announceList;
            this.staffStatusList = staffStatusList;
            this.readMsgMap = readMsgMap;
            this.readNotifyMap = readNotifyMap;
        }
    }
}
