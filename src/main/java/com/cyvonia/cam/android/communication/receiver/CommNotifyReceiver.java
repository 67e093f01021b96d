/*
 * Turns the chat, announcement and read-state data already cached on the application object into
 * database writes, in-app broadcasts and system notifications, choosing the work from the
 * broadcast's action string. For chat, each conversation's pending messages are sorted by send
 * time and split into new messages, recalls and read-state updates. Each group is saved,
 * rebroadcast under INTENT_FILTER_CHAT_RECEIVE and counted toward the unread badge, and voice
 * messages also start a download whose callback rebroadcasts them. Announcements go to registered
 * AnnounceHandlers, or become a notification when none are registered. The static sets, counters
 * and listener lists are shared across receiver instances and calls, and the chat and read
 * branches end by clearing the notify-task map and posting a new notify request.
 */
package com.cyvonia.cam.android.communication.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.http.RequestNotify;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.ClearNoreadMsgTask;
import com.cyvonia.cam.android.communication.task.DownloadVoiceTask;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.communication.task.GetMsgIDTypeListTask;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.push.PushMessageReceiver;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面layer收到通知消息的广播接收器
 * 
 */
public class CommNotifyReceiver extends BroadcastReceiver {
	private static final String TAG = "DoNotifyTask commreceiver";
	/**
	 * onReceive adds one display name per conversation that gained unread messages, and showNotify
	 * builds a single-sender notification while this holds at most one name and a merged one
	 * otherwise; nothing in this class clears it.
	 */
	public static Set<String> userSet = new HashSet<String>(); // 用来判断是否需要合并推送
	/**
	 * Grows by each batch's unread count in onReceive; showNotify puts it in the title only when
	 * it exceeds 1.
	 */
	public static int mNewNum = 0;// 最新推送消息的条数
	public static Set<String> announceUserSet = new HashSet<String>(); // 用来判断是否需要合并推送
	/**
	 * Grows by the number of unread announcements passed to showAnnounceNotify, which prints it in
	 * the single-announcement title.
	 */
	public static int mNewAnnounceNum = 0;// 最新推送公告的条数
	/**
	 * Appended to the tenant string and hashed to give announcement notifications an id distinct
	 * from chat notifications, which use the tenant's hashCode alone.
	 */
	public static final int NOTIFY_ID = 9934593; // 通知类型id

	private static HashMap<String, Integer> msgCountMap = new HashMap<String, Integer>();
	/**
	 * 消息监听器
	 */
	public interface EventHandler {
		void onMessage(ChatMessage msg);

		/**
		 * 定义消息接口，对外的接口
		 * 
		 * @param msgMap
		 *            消息内容
		 */
		void onMessages(HashMap<String, ArrayList<ChatMessage>> msgMap);

		// 添加网络状态监听

		/**
		 * 网络状态改变时执行
		 * 
		 * @param netChange
		 *            当前网络状态，true为网络连接成功，否则网络连接失败
		 */
		void onNetChange(boolean netChange);

		/**
		 * 未读消息回调
		 * 
		 * @param msgMap
		 */

		void onReadMsg(HashMap<String, ReadMsg> msgMap);

		/**
		 * 消息通知回调
		 */
		void onNotify(String paramString1, String paramString2);
	}

	/**
	 * ClearMsgHandler calls onReadMsg on every entry here; when the list is empty it asks the
	 * server for unread counts instead.
	 */
	public static ArrayList<EventHandler> commuEventHandler = new ArrayList<CommNotifyReceiver.EventHandler>();

	/**
	 * 公告监听器
	 */
	public interface AnnounceHandler {
		void onAnnounces(ArrayList<Announcement> msgMap);

		void onReadAnnounce(HashMap<Long, ReadMsg> readMap);
	}

	/**
	 * When this list has entries, onReceive hands announcements to them and shows no system
	 * notification.
	 */
	public static ArrayList<AnnounceHandler> announceHandler = new ArrayList<CommNotifyReceiver.AnnounceHandler>();
	/**
	 * Action for the chat and recent-list click intents; the announcement intents use the action
	 * on the next line.
	 */
	public static final String INTENT_FILTER_NOTICE_CLICK = "com.cyvonia.cam.android.phone.noticeclick";
	public static final String INTENT_FILTER_ANNOUNCE_CLICK = "com.cyvonia.cam.android.phone.announceclick";
	/**
	 * Action of sendMsgs4ChatIntent; EXTRA_MSG_LIST is the key under which the message list
	 * travels.
	 */
	public static final String INTENT_FILTER_CHAT_RECEIVE = "intent_filter_chat_receive";
	public static final String EXTRA_MSG_LIST = "extra_msg_list";
	/**
	 * Milliseconds after firstNotifyTime during which showAnnounceNotify stays silent.
	 */
	private final long Second_30 = 30000;
	/**
	 * One intent is reused per receiver instance; every sendMsgsBroadcast overwrites its
	 * EXTRA_MSG_LIST extra before sending.
	 */
	private Intent sendMsgs4ChatIntent = new Intent(
			CommNotifyReceiver.INTENT_FILTER_CHAT_RECEIVE);

	/**
	 * Compared with the current time in showAnnounceNotify; with the default 0 the 30-second check
	 * always passes.
	 */
	public static long firstNotifyTime = 0l;

	/**
	 * Dispatches on three action strings: chat notify, announcement notify and read-state update,
	 * each reading data already stored on the application object.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept for showAnnounceNotify, which builds its notification from this context.
		mContext = context;
		// 从pagelet或者layer中过来的processNotify消息接口回调
		if (intent.getAction()
				.equals("commu_notify_intent_filter")) {

			HashMap<String, ArrayList<ChatMessage>> msgs = CAMApp.getInstance()
					.getChatMsgMap();
			ArrayList<ChatMessage> finalChatMessages;
			ArrayList<ChatMessage> recallChatMessages;
			ArrayList<ChatMessage> updateReadChatMessages;
			// 通知是否为悄悄处理
			int isMute = intent.getIntExtra("mute", 0);
			// isMute comes from the "mute" extra with 0 as default: 2 suppresses notifications, 0
			// allows sound and vibration, and other values notify silently.
			if (msgs != null) {
				// 遍历每个会话拿到对应会话的消息列表
				Iterator<Entry<String, ArrayList<ChatMessage>>> iter = msgs
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					final String userId = (String) entry.getKey();
					// The sort below is in place and ascending by send time, so index 0 is the
					// oldest message (used for time visibility) and the last is the newest (used
					// for the recent list); a null entry compares equal to anything.
					ArrayList<ChatMessage> val = (ArrayList<ChatMessage>) entry
							.getValue();
					// 对消息进行时间排序
					Collections.sort(val, new Comparator<ChatMessage>() {
						// 升序
						@Override
						public int compare(ChatMessage object1,
								ChatMessage object2) {
							if (object1 != null && object2 != null) {
								if (object1.getSendTime() < object2
										.getSendTime()) {
									return -1;
								} else if (object1.getSendTime() > object2
										.getSendTime()) {
									return 1;
								} else {
									return 0;
								}
							} else {
								return 0;
							}
						}
					});
					// Counts messages marked unread in this conversation; the three lists below
					// are rebuilt per conversation, and existSet holds the message ids already
					// stored between the last and current notify times, queried with the receive
					// type of val.get(0).
					int noreadSize = 0;
					finalChatMessages = new ArrayList<ChatMessage>();
					recallChatMessages = new ArrayList<ChatMessage>();
					updateReadChatMessages = new ArrayList<ChatMessage>();
					// 从数据库查询当前消息是否存在
					Set<String> existSet = CAMApp.getInstance()
							.getMsgRecordDbHelper(
									CAMApp.getInstance().getTenant())
							.getMsgFromTime(userId, val.get(0).getReceiveType(),
									CAMApp.getInstance().getLastNotifyTime(),
									CAMApp.getInstance()
											.getCurrentNotifyTime());
					// 最后一条已读消息的发送时间
					HashMap<String, ReadMsg> readMap = CAMApp.getInstance()
							.getReadMsgMap();
					ReadMsg readMsg = readMap == null ? null : readMap
							.get(userId);
					// -1 when there is no read record, so every message with a non-negative send
					// time counts as newer than the read point.
					long lastReadTime = (readMsg == null ? -1
							: readMsg.creattime);
					for (int i = 0; i < val.size(); i++) {
						// 自身推送消息转单独处理
						if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
								.equals(val.get(i).getUserId())) {
							// A user id equal to this fixed string only sets isFromMyPc; the
							// message is otherwise processed like any other.
							val.get(i).isFromMyPc = true;
						}
						boolean isUpdate = false;
						// Because of short-circuit evaluation, isRepetitionAdd runs only for
						// messages that are neither read-state updates nor recalls, so only those
						// enter its ten-id window.
						if (val.get(i).isUpdateReadState
								|| val.get(i).isRecall
								|| isRepetitionAdd(val.get(i))) {
							isUpdate = true;
						}
						// 阅读状态更新或者撤回消息则不添加入库
						if (!isUpdate) {
							// 消息不存在，则入库
							if (!existSet
									.contains(((ChatMessage) val.get(i))
											.getMsgId())) {
								// Messages sent at or before the last read time are stored as
								// read. Example: lastReadTime 1000 and sendTime 900 give isRead 1
								// for text and 2 for voice (type 3).
								if (val.get(i).getSendTime() <= lastReadTime) {
									if (val.get(i).getMsgType() == 3) {
										val.get(i).setIsRead(2);
									} else {
										val.get(i).setIsRead(1);
									}

								} else {
									// Newer messages with isCome 2 are stored as read and not
									// counted; every other newer message becomes unread and
									// increments noreadSize.
									if (val.get(i).getIsCome() == 2) {
										val.get(i).setIsRead(1);
									} else {
										noreadSize++;
										val.get(i).setIsRead(0);
									}
								}
								finalChatMessages.add(val.get(i));
								if (val.get(i).getMsgType() == 3) {
									// Voice messages start a download keyed by the sender id for
									// incoming messages (isCome 1) and by the user's own id
									// otherwise.
									startVoiceDownLoad(
											val.get(i),
											(val.get(i).getIsCome() == 1 ? val
													.get(i).getSenderId()
													: CAMApp.getInstance()
															.getSelfId()),
											isMute);
								}
							} else {
								// An id already in the database is not saved again; it is routed
								// into updateReadChatMessages as a state change.
								val.get(i).isUpdateReadState = true;
							}
						}

						if (val.get(i).isUpdateReadState) {
							// 需要修改的消息状态入列表按最后状态处理
							updateReadChatMessages.add(val.get(i));

						}
						// A recall is saved with the recalls and removes the first earlier update
						// entry with the same id, so that update is not written separately in this
						// batch.
						if (val.get(i).isRecall) {
							recallChatMessages.add(val.get(i));
							for (int j = 0; j < updateReadChatMessages.size(); j++) {
								if (val.get(i)
										.getMsgId()
										.equals(updateReadChatMessages.get(j)
												.getMsgId())) {
									updateReadChatMessages.remove(j);
									break;
								}
							}
						}
					}
					// 消息阅读状态处理逻辑
					// 如果已读状态修改的消息包含在最新消息中，那么以状态更新消息为准，若不包含则直接更新数据库
					// 如果消息里有重复的消息则拿出最后一条
					if (updateReadChatMessages.size() > 0
							&& finalChatMessages.size() > 0) {
						// Runs backward so that removing index i leaves the unvisited lower
						// indices in place; each matched update copies its three read fields onto
						// the new message with the same id, and only unmatched updates reach
						// updateMsgReadState.
						for (int i = updateReadChatMessages.size() - 1; i >= 0; i--) {

							for (int j = 0; j < finalChatMessages.size(); j++) {
								if (finalChatMessages
										.get(j)
										.getMsgId()
										.equals(updateReadChatMessages.get(i)
												.getMsgId())) {
									// 最后一条消息状态
									finalChatMessages.get(j).readState = updateReadChatMessages
											.get(i).readState;
									// 最后一条消息状态描述
									finalChatMessages.get(j).readStateStr = updateReadChatMessages
											.get(i).readStateStr;
									// 当前消息状态回执是否可读
									finalChatMessages.get(j).readReqState = updateReadChatMessages
											.get(i).readReqState;
									// 已处理的消息状态
									updateReadChatMessages.remove(i);
									break;
								}
							}
						}
					}
					CAMLog.v(TAG, "finalChatMessages.size()："
							+ finalChatMessages.size() + "   recallChatMessages.size()："
							+ recallChatMessages.size()
							+ "   updateReadChatMessages.size()："
							+ updateReadChatMessages.size() + "    noreadSize:"
							+ noreadSize);
					// New messages: the oldest is checked for time visibility against the database
					// before saving, and the newest updates the recent list.
					if (finalChatMessages.size() > 0) {
						// 保存数据库前查询最近聊天消息，设置时间是否可见
						boolean isTimeVisible = CAMApp
								.getInstance()
								.getMsgRecordDbHelper(
										CAMApp.getInstance().getTenant())
								.isTimeVisible(finalChatMessages.get(0));
						if (isTimeVisible) {
							finalChatMessages.get(0).setTimeVisible(true);
						}
						updateRecent(
								finalChatMessages.get(finalChatMessages.size() - 1),
								userId);

						// Saves messages and their file records; on MsgRecordException the helper
						// is reset and the batch is still broadcast below.
						try {
							// 新消息入库
							CAMApp.getInstance()
									.getMsgRecordDbHelper(
											CAMApp.getInstance().getTenant())
									.saveMsgList(userId, finalChatMessages);
							CAMApp.getInstance()
									.getLatelyFileDbHelper(
											CAMApp.getInstance().getTenant())
									.replaceFileByMsg(finalChatMessages);

						} catch (MsgRecordException e) {
							e.printStackTrace();
							CAMApp.getInstance().resetMsgRecordDbHelper();
						}
						sendMsgsBroadcast(finalChatMessages);
						// Example: 3 unread in conversation A and 2 in B raise mNewNum by 5 and
						// add two names to userSet, one per conversation, taken from its first
						// message not marked isCome 2.
						if (noreadSize > 0) {
							mNewNum += noreadSize;
							for (int i = 0; i < finalChatMessages.size(); i++) {
								if (finalChatMessages.get(i).getIsCome() != 2) {
									userSet.add(getUserName(finalChatMessages
											.get(i)));
									break;
								}
							}
							CAMActivity.commu_noread += noreadSize;
							CAMLog.v(TAG, "CAMActivity.commu_noread()："
									+ CAMActivity.commu_noread);
							CAMActivity.changeShowRedDot(2);
						}
					}
					// Recalls update the recent list with the newest recall, whose send time
					// updateRecent replaces with the stored original.
					if (recallChatMessages.size() > 0) {
						updateRecent(
								recallChatMessages.get(recallChatMessages.size() - 1),
								userId);
						try {
							CAMApp.getInstance()
									.getMsgRecordDbHelper(
											CAMApp.getInstance().getTenant())
									.saveMsgList(userId, recallChatMessages);

						} catch (MsgRecordException e) {
							e.printStackTrace();
							CAMApp.getInstance().resetMsgRecordDbHelper();
						}
						sendMsgsBroadcast(recallChatMessages);
					}

					// Remaining state changes are written to the database directly and broadcast
					// so that open screens refresh.
					if (updateReadChatMessages.size() > 0) {
						CAMApp.getInstance()
								.getMsgRecordDbHelper(
										CAMApp.getInstance().getTenant())
								.updateMsgReadState(userId,
										updateReadChatMessages);
						sendMsgsBroadcast(updateReadChatMessages);
					}
					CAMLog.v(TAG, userId + "消息保存成功");
				}
			}

			// 首先清空挂起的未读消息
			new ClearNoreadMsgTask(new Handler(CAMApp.getInstance()
					.getMainLooper()), CAMApp.getInstance().getReadMsgMap())
					.execute(0);
			CAMLog.v("DoNotifyTask", "commreceiver消息处理完毕发起长连接");
			// The notify-task map is cleared and a new notify request posted only after every
			// conversation has been saved and broadcast.
			CAMApp.getInstance().getDoNotifyTaskMap().clear();
			RequestNotify.post(null);

		} else if (intent.getAction()
				.equals("commu_announce_intent_filter")) {
			// 拿到公告状态
			int isMute = intent.getIntExtra("mute", 0);
			ArrayList<Announcement> announces = CAMApp.getInstance()
					.getAnnounceList();
			// Registered listeners take precedence; a notification is built only when no listener
			// is registered.
			if (announceHandler.size() > 0) {
				for (int i = 0; i < announceHandler.size(); i++) {
					announceHandler.get(i).onAnnounces(announces);
				}
			} else {
				if (announces != null && announces.size() > 0) {
					// 进行消息处理
					ArrayList<Announcement> announceMsg = new ArrayList<Announcement>();
					for (int i = 0; i < announces.size(); i++) {
						Announcement announce = announces.get(i);
						// An announcement qualifies only if the read-announce map exists and lacks
						// its create time, the user did not send it, and its isRead is 0; a null
						// map therefore lets none through.
						if (announce != null
								&& CAMApp.getInstance().getReadAnnounceMap() != null
								&& !CAMApp.getInstance().getReadAnnounceMap()
										.containsKey(announce.getCreateTime())
								&& (announce.getSender() == null || !announce
										.getSender().equals(
												CAMApp.getInstance()
														.getSelfId()))
								&& announce.getIsRead() == 0) {
							announceMsg.add(announce);

						}
					}

					// The notification also needs the notify setting on; mNewAnnounceNum grows
					// before display, so its title count includes this batch.
					if (CAMApp.getInstance().isCommuNotifyEnable()
							&& announceMsg.size() > 0) {
						mNewAnnounceNum += announceMsg.size();
						showAnnounceNotify(announceMsg, isMute);
					}
				}
			}
		} else if (intent.getAction()
				.equals("commu_read_msg_filter")) {
			HashMap<String, ReadMsg> readMap = CAMApp.getInstance()
					.getReadMsgMap();
			HashMap<Long, ReadMsg> readAnnounceMap = CAMApp.getInstance()
					.getReadAnnounceMap();
			// The clear task runs only for a non-empty read map, and ClearMsgHandler receives its
			// result on the main looper.
			if (readMap != null && readMap.size() > 0) {
				// 首先清空挂起的未读消息

				new ClearNoreadMsgTask(new ClearMsgHandler(readMap), readMap)
						.execute(0);
			}
			if (readAnnounceMap != null) {
				readAnnounceMap.size();
			}

			CAMLog.v("DoNotifyTask", "commreceiver未读处理完毕发起长连接");
			CAMApp.getInstance().getDoNotifyTaskMap().clear();
			// As in the chat branch, the next notify request is posted only after this handling.
			RequestNotify.post(null);
		}
	}

	private Context mContext;

	/**
	 * 更新最近聊天列表
	 * 
	 * @param msg
	 * @param userId
	 */
	private void updateRecent(ChatMessage msg, String userId) {
		// Writes msg as the conversation's recent-list entry unless that entry already holds a
		// newer message; null msg is ignored.
		if (msg != null) {
			// A recall takes the send time of the stored original message, so the recent entry
			// keeps the original's position in time.
			if (msg.isRecall) {
				ChatMessage chatMessage = CAMApp
						.getInstance()
						.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
						.getChatMessage(userId, msg.getReceiveType(),
								msg.getMsgId());
				if (chatMessage != null) {
					msg.setSendTime(chatMessage.getSendTime());
				}
			}
			// Example: the stored entry has sendTime 2000; a different message at 1500 is
			// rejected, while one at 2000, or the same msg id at any time, is saved.
			boolean isValid = true;
			ArrayList<ChatMessage> recentList = CAMApp.getInstance()
					.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
					.getRecentList(false);
			for (int i = 0; i < recentList.size(); i++) {
				if (userId.equals(recentList.get(i).getUserId())) {
					if (recentList.get(i).getMsgId()
							.equals(msg.getMsgId())
							|| !(recentList.get(i).getSendTime() > msg.getSendTime())) {
						break;
					}
					isValid = false;
					break;
				}
			}
			// 更新最近聊天列表
			if (isValid) {
				CAMApp.getInstance()
						.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
						.saveRecent(
								CloneChatMessage.cloneChatMessage4Recent(CAMApp
										.getInstance().getTenant(), msg));
			}
		}
	}

	/**
	 * Static window of the most recently seen new-message ids, shared by all receiver instances
	 * and used by isRepetitionAdd.
	 */
	private static ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();

	/**
	 * 判断消息列表中是否重复
	 * 
	 * @param chatMsg
	 * @return
	 */
	public boolean isRepetitionAdd(ChatMessage chatMsg) {

		// Scans newest to oldest; an unseen message is appended and the oldest dropped once the
		// size passes 10, so the window holds at most ten. On an empty list the message is added
		// and false returned.
		if (msgList.size() > 0) {
			boolean isRepetition = false;
			for (int i = msgList.size() - 1; i >= 0; i--) {
				if (msgList.get(i).getMsgId().equals(chatMsg.getMsgId())) {
					isRepetition = true;
					break;
				}
			}
			if (!isRepetition) {
				msgList.add(chatMsg);
				if (msgList.size() > 10) {
					msgList.remove(0);
				}
			}
			return isRepetition;
		} else {
			msgList.add(chatMsg);
			return false;
		}
	}

	/**
	 * Recreates the shared intent if needed and sends the list through the application context, so
	 * the extra of the previous call is replaced.
	 */
	private void sendMsgsBroadcast(ArrayList<ChatMessage> msgs) {
		if (sendMsgs4ChatIntent == null) {
			sendMsgs4ChatIntent = new Intent(
					CommNotifyReceiver.INTENT_FILTER_CHAT_RECEIVE);
		}
		sendMsgs4ChatIntent.putExtra(EXTRA_MSG_LIST, msgs);
		CAMApp.getInstance().sendBroadcast(sendMsgs4ChatIntent);
	}

	/**
	 * 显示Notification
	 * 
	 * @param msgs
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotify(ArrayList<ChatMessage> msgs, int isMute) {
		// Mute 2 returns before building anything; the ticker always shows the newest message.
		if (isMute == 2) {
			return;
		}
		String ticker = getMsgContent(msgs.get(msgs.size() - 1));
		Intent notificationIntent = null;
		PendingIntent contentIntent = null;
		int size = 0;
		NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(
				CAMApp.getInstance(),CAMApp.getInstance().channelId);
		localBuilder.setSmallIcon(R.drawable.ic_launcher);

		long when = System.currentTimeMillis();
		localBuilder.setWhen(when);
		localBuilder.setAutoCancel(true);
		// Single sender: walks from the newest message back to the first one that is not a recall
		// (type 5). Example: mNewNum 3 gives a title of the name followed by "(3条消息)".
		if (userSet.size() <= 1) {
			for (int i = msgs.size() - 1; i >= 0; i--) {

				if (msgs.get(i).getMsgType() != 5) {
					size = i;
					notificationIntent = getChatIntent(msgs.get(i));
					// Every PendingIntent here uses request code 0 and FLAG_UPDATE_CURRENT;
					// intents with the same action and class match regardless of extras, so a new
					// one updates the extras of the existing one.
					contentIntent = PendingIntent.getBroadcast(
							CAMApp.getInstance(), 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					localBuilder.setTicker(ticker);
					localBuilder.setContentIntent(contentIntent);
					localBuilder
							.setContentTitle(getUserName(msgs.get(size))
									+ (mNewNum > 1 ? "(" + mNewNum + "条消息)"
											: ""));
					localBuilder.setContentText(ticker);
					Notification localNotification = localBuilder.build();
					localNotification.flags = 0x00000010;
					if (CAMApp.getInstance().isCommuSound()
							&& isMute == 0) {
						localNotification.defaults |= Notification.DEFAULT_SOUND;
					}
					if (CAMApp.getInstance().isCommuVibrator()
							&& isMute == 0) {
						localNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					// The id is the tenant's hashCode, so each chat notification replaces the
					// previous one for that tenant.
					CAMApp.getInstance()
							.getNotificationManager()
							.notify(CAMApp.getInstance().getTenant().hashCode(),
									localNotification);
					break;
				}
			}

		} else {
			// Several senders: a recent-list click intent and a merged text, for example 2 senders
			// and 5 messages give "有2个联系人给您发来5条新消息".
			notificationIntent = getRecentIntent();
			contentIntent = PendingIntent.getBroadcast(CAMApp.getInstance(), 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			localBuilder.setTicker(getMultiUserTicker(userSet.size(), mNewNum));
			localBuilder.setContentIntent(contentIntent);
			localBuilder.setContentTitle("哒咔办公");
			localBuilder.setContentText(getMultiUserTicker(userSet.size(),
					mNewNum));
			Notification localNotification = localBuilder.build();
			localNotification.flags = 0x00000010;
			if (CAMApp.getInstance().isCommuSound()
					&& isMute == 0) {
				localNotification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (CAMApp.getInstance().isCommuVibrator()
					&& isMute == 0) {
				localNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			CAMApp.getInstance()
					.getNotificationManager()
					.notify(CAMApp.getInstance().getTenant().hashCode(),
							localNotification);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showAnnounceNotify(ArrayList<Announcement> announceMsg,
			int isMute) {
		// Mute 2 returns first. Example for the time check: firstNotifyTime 10000 and a current
		// time of 25000 differ by 15000, which is below 30000, so nothing is shown.
		if (isMute == 2) {
			return;
		}
		// 距首次通知不足30秒则不显示通知
		if (System.currentTimeMillis() - firstNotifyTime < Second_30) {
			return;
		}
		String ticker = announceMsg.get(announceMsg.size() - 1).getText();
		Intent announceIntent = null;
		PendingIntent contentIntent = null;
		int size = 0;
		NotificationCompat.Builder localBuilder;
		localBuilder = new NotificationCompat.Builder(mContext,
				CAMApp.getInstance().channelId);
		localBuilder.setSmallIcon(R.drawable.ic_launcher);
		long when = System.currentTimeMillis();
		localBuilder.setWhen(when);
		localBuilder.setAutoCancel(true);

		Notification localNotification;
		// Several announcements get one merged notification with a generic click intent; a single
		// one carries its details in the click intent.
		if (announceMsg.size() > 1) {
			announceIntent = getAnnounceIntent();
			contentIntent = PendingIntent.getBroadcast(CAMApp.getInstance(), 0,
					announceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			localBuilder.setContentIntent(contentIntent);
			localBuilder.setTicker(getMultiAnnounceTicker(announceMsg.size()));
			localBuilder.setContentTitle("哒咔办公");
			localBuilder
					.setContentText(getMultiAnnounceTicker(announceMsg.size()));
			localNotification = localBuilder.build();
			localNotification.flags = 0x00000010;
			if (CAMApp.getInstance().isCommuSound()
					&& isMute == 0) {
				localNotification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (CAMApp.getInstance().isCommuVibrator()
					&& isMute == 0) {
				localNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Uses the tenant-plus-NOTIFY_ID hash, so announcement notifications replace one
			// another without touching the chat notification.
			CAMApp.getInstance()
					.getNotificationManager()
					.notify((CAMApp.getInstance().getTenant() + ""
							+ NOTIFY_ID).hashCode(), localNotification);
		} else {
			announceIntent = getAnnounceIntent(
					announceMsg.get(announceMsg.size() - 1));
			contentIntent = PendingIntent.getBroadcast(CAMApp.getInstance(), 0,
					announceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			localBuilder.setContentIntent(contentIntent);
			localBuilder.setTicker(ticker);
			// Example: no signature and mNewAnnounceNum 1 give "有1条公告"; a signature gives that
			// text followed by "发布1条公告".
			localBuilder
					.setContentTitle((getUserName(announceMsg.get(announceMsg
							.size() - 1))) + mNewAnnounceNum
							+ "条公告");
			localBuilder.setContentText(ticker);
			localNotification = localBuilder.build();
			localNotification.flags = 0x00000010;
			if (CAMApp.getInstance().isCommuSound()
					&& isMute == 0) {
				localNotification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (CAMApp.getInstance().isCommuVibrator()
					&& isMute == 0) {
				localNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			CAMApp.getInstance()
					.getNotificationManager()
					.notify((CAMApp.getInstance().getTenant() + ""
							+ NOTIFY_ID).hashCode(), localNotification);
		}
	}

	/**
	 * 创建聊天点击通知Intent
	 * 
	 * @param msg
	 * @return
	 */
	private Intent getChatIntent(ChatMessage msg) {
		// Builds an explicit intent for PushMessageReceiver carrying tenant, conversation id,
		// receive type and a display name; "notification" is 10 here, 11 for the recent list, 12
		// for a single announcement and 13 for merged announcements.
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(INTENT_FILTER_NOTICE_CLICK);
		notificationIntent
				.putExtra("tenant_id", CAMApp.getInstance().getTenant());
		notificationIntent.putExtra("notification", 10);

		notificationIntent.putExtra("user",
				msg.getUserId());
		notificationIntent.putExtra("receive_type",
				msg.getReceiveType());
		notificationIntent
				.putExtra(
						"user_name",
						(msg.getReceiveType() == 1 ? (("00000000000000000000000000000000"
								.equals(msg.getUserId()) ? "系统管理员" : GetUserUtil
								.getStaffName(CAMApp.getInstance().getTenant(),
										msg.getUserId())))
								: GetUserUtil.getGroupName(CAMApp
										.getInstance().getTenant(),
										msg.getUserId())));
		notificationIntent.setClass(CAMApp.getInstance(),
				PushMessageReceiver.class);
		return notificationIntent;
	}

	/**
	 * 创建最近点击通知Intent
	 * 
	 * @return
	 */
	private Intent getRecentIntent() {
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(INTENT_FILTER_NOTICE_CLICK);
		notificationIntent
				.putExtra("tenant_id", CAMApp.getInstance().getTenant());
		notificationIntent.putExtra("notification", 11);
		notificationIntent.setClass(CAMApp.getInstance(),
				PushMessageReceiver.class);
		return notificationIntent;
	}

	/**
	 * 创建公告点击通知Intent
	 * 
	 * @return
	 */
	private Intent getAnnounceIntent() {
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(INTENT_FILTER_ANNOUNCE_CLICK);
		notificationIntent
				.putExtra("tenant_id", CAMApp.getInstance().getTenant());
		notificationIntent.putExtra("notification", 13);
		notificationIntent.setClass(CAMApp.getInstance(),
				PushMessageReceiver.class);
		return notificationIntent;
	}

	/**
	 * 创建公告点击通知Intent
	 * 
	 * @return
	 */
	private Intent getAnnounceIntent(Announcement announce) {
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(INTENT_FILTER_ANNOUNCE_CLICK);
		notificationIntent
				.putExtra("tenant_id", CAMApp.getInstance().getTenant());
		notificationIntent.putExtra("notification", 12);
		notificationIntent.putExtra("isfrompush",
				true);
		notificationIntent.putExtra(
				"announce_sender",
				announce.getSender());

		// The announcement's create time serves as its id, the same key the read-announce map is
		// checked with in onReceive.
		notificationIntent.putExtra("announce_id",
				announce.getCreateTime());
		notificationIntent.putExtra("announce_date",
				announce.getDate());
		notificationIntent.putExtra("announce_title",
				announce.getTitle());
		notificationIntent.putExtra("announce_text",
				announce.getText());
		notificationIntent.putExtra("announce_signature",
				announce.getSignature());
		notificationIntent.setClass(CAMApp.getInstance(),
				PushMessageReceiver.class);
		return notificationIntent;
	}

	/**
	 * 获取通知消息人名
	 * 
	 * @param msg
	 * @return
	 */
	private String getUserName(ChatMessage msg) {
		// Unlike getChatIntent, this looks up the sender id for receive type 1 and the group id
		// otherwise.
		if (msg.getReceiveType() == 1) {
			if ("00000000000000000000000000000000".equals(msg
					.getSenderId())) {
				return "系统管理员";
			} else {
				return GetUserUtil.getStaffName(
						CAMApp.getInstance().getTenant(), msg.getSenderId());
			}
		} else {
			return GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(),
					msg.getGroupId());
		}

	}

	/**
	 * 获取通知消息内容
	 * 
	 * @param msg
	 * @return
	 */
	private String getMsgContent(ChatMessage msg) {
		// Maps message types to preview text: text and recall show the content, and media types
		// show fixed labels. Any other type falls through to a sentence built from the sender
		// name.
		switch (msg.getMsgType()) {
		// 文本消息
		case 1:
			return msg.getContent();
		// 图片消息
		case 2:
			return "[图片]";

		// 语音消息
		case 3:
			return "[语音]";
		// 定位
		case 4:
			return "[位置]";
		//撤回
		case 5 :
			return msg.getContent();
		// 文件消息
		case 6:
			// File bodies are parsed from the JSON content; if parsing yields null only the plain
			// file label is shown.
			FileBean fileBean = JSONParseHelper.parseFileBody(msg
					.getContent());
			if (fileBean != null) {
				String fileName = fileBean.getName();
				fileName = TextFormateUtil.getChatFileName(fileName);
				return "[文件]" + fileName;
			} else {
				return "[文件]";
			}
		default:
			break;
		}
		return getUserName(msg) + "给您发来一条消息";

	}

	/**
	 * 合并显示消息通知
	 * 
	 * @return
	 */
	private String getMultiUserTicker(int user, int count) {
		return "有"
				+ user
				+ "个联系人给您发来"
				+ count
				+ "条新消息";
	}

	/**
	 * 显示合并消息通知
	 * 
	 * @return
	 */
	private String getMultiAnnounceTicker(int count) {
		return "有" + count
				+ "条新公告";
	}

	/**
	 * 获取发送公告的人名
	 * 
	 * @param announce
	 * @return
	 */
	private String getUserName(Announcement announce) {
		// A null announcement or an empty signature yields "有", so the title reads like "有N条公告";
		// otherwise the signature followed by "发布".
		if (announce == null) {
			return "有";
		}
		if (StringUtil.isEmpty(announce.getSignature())) {
			return "有";
		} else {
			return announce.getSignature()
					+ "发布";
		}
	}

	/**
	 * 语音文件下载
	 * 
	 * @param msg
	 * @param mute
	 */

	private void startVoiceDownLoad(ChatMessage msg, String id, int mute) {
		// Returns early when a task with this id is already in the async task map. With a file id
		// the URL is fetched first through startDownVoice; without one DownloadVoiceTask downloads
		// directly. Both report to a DownVoiceCallBack carrying the mute value.
		VoiceBody body = JSONParseHelper.parseVoiceBodyFromArrayString(
				msg.getContent(), id);
		String threadid = RequestURL.Path.PictureDownload.name() + "_" + body.getVoice();
		boolean contain = (CAMApp.getInstance().getAsyncTaskMap()
				.containsKey(threadid));
		if (contain)
			return;
		if (!StringUtil.isEmpty(body.getFileId())) {
			startDownVoice(msg, body, new DownVoiceCallBack(mute));
		} else {
			DownloadVoiceTask task = new DownloadVoiceTask(msg, body, id);
			task.setVoiceDownCallBack(new DownVoiceCallBack(mute));
			task.execute("");
		}

	}

	/**
	 * Success and failure both call handleVoice, so the message is rebroadcast either way;
	 * progress is ignored.
	 */
	private class DownVoiceCallBack implements DownloadVoiceTask.VoiceDownloadCallBack {
		private int mute;

		public DownVoiceCallBack(int mute) {
			super();
			this.mute = mute;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ChatMessage msg) {
			handleVoice(msg, mute);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onFail(ChatMessage msg) {
			handleVoice(msg, mute);
		}

		@Override
		public void onProgress(ChatMessage msg) {

		}
	}

	@SuppressWarnings("unchecked")
	private void handleVoice(ChatMessage msg, int isMute) {
		// Broadcasts the downloaded message unchanged, then builds a recent-list clone; a message
		// not marked isCome 2 refreshes the red dot.
		ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();
		ArrayList<ChatMessage> forNotifyList = new ArrayList<ChatMessage>();
		HashMap<String, Group> groups = CAMApp.getInstance().getGroupMap(
				CAMApp.getInstance().getTenant(), false);

		msgList.add(msg);
		// 调用回调接口给所有页面，更新ui显示
		sendMsgsBroadcast(msgList);

		msgList.clear();
		msgList.add(CloneChatMessage.cloneChatMessage4Recent(CAMApp
				.getInstance().getTenant(), (ChatMessage) msg));
		// 处理id判断出当前消息是否显示及通知
		if (((ChatMessage) msg).getIsCome() != 2) {// 消息不是自己pc过来的
			// A message qualifies for notification when notify is enabled and it is a private chat
			// (receive type 1), or a group chat whose group is known and has isAcceptPush set.
			if (CAMApp.getInstance().isCommuNotifyEnable()
					&& (msgList.get(0).getReceiveType() == 1 || (groups != null
							&& groups.get(((ChatMessage) msg).getUserId()) != null && groups
							.get(((ChatMessage) msg).getUserId())
							.isAcceptPush()))) {
				forNotifyList = msgList;
			}
			CAMActivity.changeShowRedDot(2);

		}
		if (forNotifyList.size() > 0) {
			boolean isRecentOrChat = CAMApp.isRecentOrChat;
		}
	}

	/**
	 * 下载语音
	 * 
	 * @param item
	 * @param voicebody
	 * @param callBack
	 */
	private void startDownVoice(final ChatMessage item, VoiceBody voicebody,
			DownVoiceCallBack callBack) {
		// Posts {"fileid": ...} as UTF-8 JSON to the DiskGetUrl path on the unlimited thread pool,
		// and GetUrlHandler receives the reply. A JSON or encoding error reports failure at once.
		try {
			GetDownloadUrlTask getDownloadUrlTask = new GetDownloadUrlTask(
					CAMApp.getInstance(), new GetUrlHandler(voicebody, item,
							callBack), null, null);

			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.DiskGetUrl));
			JSONObject object = new JSONObject();
			object.put("fileid", voicebody.getFileId());
			post.setEntity(new StringEntity(object.toString(), "utf-8"));
			getDownloadUrlTask.executeOnExecutor(
					ThreadUtilUnlimited.getThreadPoolExecutor(),
					new HttpJson(post));
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.onFail(item);
			CAMLog.v(TAG, "get down voice url fail");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callBack.onFail(item);
			CAMLog.v(TAG, "get down voice url fail");
		}

	}

	/**
	 * 获取url并下载语音文件
	 */
	private class GetUrlHandler extends Handler {
		/**
		 * Handles the download-URL reply; the no-argument super constructor binds it to the looper
		 * of the thread that creates it.
		 */
		private VoiceBody voiceBody;
		private ChatMessage chatMessage;
		private DownVoiceCallBack callBack;

		public GetUrlHandler(VoiceBody voiceBody, ChatMessage chatMessage,
				DownVoiceCallBack callBack) {
			super();
			this.voiceBody = voiceBody;
			this.chatMessage = chatMessage;
			this.callBack = callBack;
		}

		/**
		 * Field initializers run after super(), so getLooper already returns that looper; this
		 * inner handler turns what 0 into onSuccess and 1 into onFail, bringing the DownFile
		 * results back onto it.
		 */
		private Handler handler = new Handler(this.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					callBack.onSuccess(chatMessage);
					break;
				case 1:
					callBack.onFail(chatMessage);
					break;
				}
				super.handleMessage(msg);
			}
		};

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A success reply carries the URL under "extra_url" and request headers under
				// "extra_heads"; with an empty URL no download starts.
				if (msg.obj != null && (msg.obj instanceof Bundle)) {
					Bundle bundle = (Bundle) msg.obj;
					final String url = bundle.getString("extra_url");
					ArrayList heads = (ArrayList) bundle
							.getSerializable("extra_heads");
					if (!StringUtil.isEmpty(url)) {
						// The download is registered and started under this id, and both listener
						// outcomes remove the task before reporting.
						final String threadid = "5_" + voiceBody.getVoice();
						DownFile downFile = new DownFile(url,
								voiceBody.getVoice(), 5,
								heads, new FileListener() {
									@Override
									public void onSuccess(String url, byte data[]) {
										CAMApp.getInstance()
												.getDownFileRunnableControlInst()
												.removeTask(threadid);
										handler.sendEmptyMessage(0);
										CAMLog.v(TAG, "down voice success");
									};

									@Override
									public void onProgress(long transferredBytes,
											long totalBytes) {
										// Percentage of bytes received, used only for logging; for
										// example 512 of 2048 gives 25.
										long progress = (int) transferredBytes * 100
												/ totalBytes;
										CAMLog.v(TAG, "down voice progress" + progress);
									};

									@Override
									public void onFailure(Exception e,
											String errorMessage) {
										CAMApp.getInstance()
												.getDownFileRunnableControlInst()
												.removeTask(threadid);
										handler.sendEmptyMessage(1);
										CAMLog.v(TAG, "down voice fail");
									};
								});
						downFile.setThreadID(threadid);
						CAMApp.getInstance().getDownFileRunnableControlInst()
								.addTask(downFile);
						CAMApp.getInstance().getDownFileRunnableControlInst()
								.start(threadid);
					}
				}
				break;
			// Reply codes 101 and 9702 are both reported as failure.
			case 101:
				handler.sendEmptyMessage(1);
				CAMLog.v(TAG, "get down voice url faile");
				break;
			case 9702:
				handler.sendEmptyMessage(1);
				CAMLog.v(TAG, "get down voice url faile");
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 清理挂起消息处理类
	 * 
	 * 
	 */
	private class ClearMsgHandler extends Handler {
		/**
		 * Runs on the main looper. When the clear task reports what 0, listeners receive the read
		 * map; with no listeners, unread counts are fetched from the server for the red dot.
		 */
		private HashMap<String, ReadMsg> msgMap;

		public ClearMsgHandler(HashMap<String, ReadMsg> msgMap) {
			super(CAMApp.getInstance().getMainLooper());
			this.msgMap = msgMap;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (commuEventHandler.size() > 0) {
					for (int i = 0; i < commuEventHandler.size(); i++) {
						commuEventHandler.get(i).onReadMsg(msgMap);
					}
				} else {
					// 调用的是长连接的消息，未读消息为0的时候，清除红点，调用服务器拿未读消息的红点
					new GetMsgIDTypeListTask(new ChangRetDotHandler())
							.execute(0);
				}
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private class ChangRetDotHandler extends Handler {
		/**
		 * Expects msg.obj to be a map of counts and sums its values, so {A:2, B:3} sets
		 * commu_noread to 5; a null map gives 0, and any exception (such as a wrong object type)
		 * is caught and printed.
		 */
		public ChangRetDotHandler() {
			super(CAMApp.getInstance().getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				HashMap<String, Integer> countMap = (HashMap<String, Integer>) msg.obj;
				int sum = 0;
				if (countMap != null) {
					for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
						sum += entry.getValue();
					}
				}
				if (sum >= 0) {
					CAMActivity.commu_noread = sum;
					CAMActivity.changeShowRedDot(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清理挂起公告处理类
	 * 
	 */
	private class ClearAnnounceHandler extends Handler {
		/**
		 * Mirrors ClearMsgHandler for announcements: what 0 passes the read-announce map to every
		 * AnnounceHandler, or falls back to the server count request when none are registered.
		 */
		private HashMap<Long, ReadMsg> msgMap;

		public ClearAnnounceHandler(HashMap<Long, ReadMsg> msgMap) {
			super(CAMApp.getInstance().getMainLooper());
			this.msgMap = msgMap;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (announceHandler.size() > 0) {
					for (int i = 0; i < announceHandler.size(); i++) {
						announceHandler.get(i).onReadAnnounce(msgMap);
					}
				} else {
					// 调用的是长连接的消息，未读消息为0的时候，清除红点，调用服务器拿未读消息的红点
					new GetMsgIDTypeListTask(new ChangRetDotHandler())
							.execute(0);
				}
				break;
			}
		}
	}

}
